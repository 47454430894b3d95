/*
 * Restarts code-analysis highlighting when a language server refresh is requested: only for one
 * document when a URI is given, otherwise for the whole project.
 */
package dev.j_a.ide.lsp.impl.client

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.api.uri.findPsiFile

class RefreshLanguageServerEditorsListener(private val project: Project) : LanguageServerRefreshListener {
    override fun afterRefreshRequested(
        configuration: LanguageServerConfiguration<*>,
        reason: LanguageServerRefreshListener.EditorRefreshReason,
        documentUri: DocumentUri?
    ) {
        // A URI that resolves to no PSI file in this project leads to no restart at all, not to a
        // project-wide one. The lookup and the restart share one read action.
        if (documentUri != null) {
            runReadAction {
                val file = documentUri.findPsiFile(project)
                if (file != null) {
                    DaemonCodeAnalyzer.getInstance(project).restart(file)
                }
            }
        } else {
            DaemonCodeAnalyzer.getInstance(project).restart()
        }
    }
}
