/*
 * Checks whether a file belongs to a server that is still running, and sends that server a didOpen
 * for the file.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.api.uri.of
import dev.j_a.ide.lsp.impl.languageServer.DefaultLanguageServerStarter.Companion.runningServer
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.TextDocumentItem

object TextSync {
    /**
     * Both the configuration's own filter and a live process are required; runningServer gives
     * null once the process has exited.
     */
    fun isSupported(file: VirtualFile, configuration: LanguageServerConfiguration<*>) =
        configuration.isSupported(file) && runningServer(configuration) != null

    fun sendDidOpen(configuration: LanguageServerConfiguration<*>, file: VirtualFile) {
        // The item uses version 0 and the whole file read from disk, which Kotlin's
        // String(ByteArray) decodes as UTF-8.
        val item = TextDocumentItem(DocumentUri.of(file), configuration.languageId(file), 0, String(file.contentsToByteArray()))
        // If the process has stopped since the check, the safe call means nothing is sent.
        runningServer(configuration)?.textDocumentService?.didOpen(DidOpenTextDocumentParams(item))
    }
}
