/*
 * Announces a cache refresh for one file to every started server of the same project that accepts
 * the file and still has a live process.
 */
package dev.j_a.ide.lsp.impl.cache

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.api.uri.of
import dev.j_a.ide.lsp.features.documentSynchronization.TextSync
import dev.j_a.ide.lsp.impl.languageServer.DefaultLanguageServerStarter

object EditorCacheRefresh {
    fun triggerCacheRefresh(project: Project, file: VirtualFile) {
        // The shared map may hold configurations of other projects and entries whose processes are
        // dead; the condition below skips both.
        for (configuration in DefaultLanguageServerStarter.servers.keys) {
            if (configuration.project == project && TextSync.isSupported(file, configuration)) {
                // syncPublisher runs the subscriber on this thread, once for each matching server,
                // before the loop moves on.
                project.messageBus.syncPublisher(LanguageServerRefreshListener.TOPIC).afterRefreshRequested(
                    configuration, LanguageServerRefreshListener.EditorRefreshReason.CacheRefresh, DocumentUri.of(file)
                )
            }
        }
    }
}
