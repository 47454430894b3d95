/*
 * Sends didOpen for every file open in the project's editors to a language server as soon as it
 * starts or restarts, so the server knows about files that were open before it came up. Both
 * events take the same path.
 */
package dev.j_a.ide.lsp.impl.client

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManagerListener
import dev.j_a.ide.lsp.features.documentSynchronization.TextSync

class SyncOpenFilesWithNewLanguageServerListener(val project: Project) : LanguageServerManagerListener {
    override fun serverStarted(configuration: LanguageServerConfiguration<*>) {
        syncOpenEditorsServer(configuration)
    }

    override fun serverRestarted(configuration: LanguageServerConfiguration<*>) {
        syncOpenEditorsServer(configuration)
    }

    private fun syncOpenEditorsServer(configuration: LanguageServerConfiguration<*>) {
        // Runs later on the EDT, where the open-file list is read; ModalityState.any() lets it run
        // even while a modal dialog is showing. Files whose text sync this configuration does not
        // support are skipped.
        ApplicationManager.getApplication().invokeLater({
            for (file in FileEditorManager.getInstance(project).openFiles) {
                if (TextSync.isSupported(file, configuration)) {
                    TextSync.sendDidOpen(configuration, file)
                }
            }
        }, ModalityState.any())
    }
}
