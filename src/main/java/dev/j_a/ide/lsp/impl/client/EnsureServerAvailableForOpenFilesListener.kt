/*
 * When a language server support is newly registered, replays fileOpened for every file already
 * open in the project's editors, so the new support also learns of files opened before it was
 * registered.
 */
package dev.j_a.ide.lsp.impl.client

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.impl.languageServer.DefaultLanguageServerStarter
import dev.j_a.ide.lsp.impl.registry.LanguageServerSupportRegistryListener

internal class EnsureServerAvailableForOpenFilesListener(val project: Project): LanguageServerSupportRegistryListener {

    override fun languageServerSupportAdded(serverSupport: LanguageServerSupport) {
        // This must run off the EDT. The open-file list is read under a read action, and each file
        // is then passed to the support with a fresh starter for that support.
        ThreadingAssertions.assertBackgroundThread()
        val files = runReadAction { FileEditorManager.getInstance(project).openFiles }
        for (file in files) {
            serverSupport.fileOpened(project, file, DefaultLanguageServerStarter(project, serverSupport))
        }
    }


}
