/*
 * Project bus contract that announces a refresh of one server's view of a document;
 * EditorCacheRefresh publishes it with reason CacheRefresh and the file's URI.
 */
package dev.j_a.ide.lsp.api.client

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

interface LanguageServerRefreshListener {
    fun afterRefreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, documentUri: DocumentUri?)

    enum class EditorRefreshReason { CacheRefresh }

    companion object {
        val TOPIC = Topic(LanguageServerRefreshListener::class.java)
    }
}
