/*
 * Forwards each editor file-open event to all currently registered language server supports,
 * giving each its own DefaultLanguageServerStarter. The work runs on a pooled thread rather than
 * on the thread that fired the event.
 */
package dev.j_a.ide.lsp.impl.client

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.impl.languageServer.DefaultLanguageServerStarter
import dev.j_a.ide.lsp.impl.registry.DefaultLanguageServerSupportRegistry

class LanguageServerFileEditorManagerListener : FileEditorManagerListener {

    override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
        ApplicationManager.getApplication().executeOnPooledThread {
            val project = source.project
            // The project may be disposed or the file deleted between the event and the pooled
            // task running, so both are checked again before any support is called.
            if (project.isDisposed || !file.isValid) {
                return@executeOnPooledThread
            }

            // The registered list is snapshotted under a read action, while the fileOpened calls
            // themselves run outside it.
            for (support in runReadAction { DefaultLanguageServerSupportRegistry.getInstance().registered }) {
                support.fileOpened(project, file, DefaultLanguageServerStarter(project, support))
            }
        }
    }
}
