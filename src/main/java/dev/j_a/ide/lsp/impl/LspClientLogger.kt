/*
 * Single logger category for the client; DefaultLanguageServerStarter writes server messages to it
 * at debug level.
 */
package dev.j_a.ide.lsp.impl

import com.intellij.openapi.diagnostic.Logger

internal val lspClientLogger = Logger.getInstance("dev.j_a.ide.lsp")
