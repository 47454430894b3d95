/*
 * Registers, once per project at startup, a command listener that asks EditorCacheRefresh to
 * refresh the file behind each finished command's document. The subscription is bound to the
 * project's lifecycle scope, so it ends when that scope ends.
 */
package dev.j_a.ide.lsp.impl.client

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.CommandEvent
import com.intellij.openapi.command.CommandListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import dev.j_a.ide.lsp.impl.cache.EditorCacheRefresh
import dev.j_a.ide.lsp.impl.lspClientLogger
import dev.j_a.ide.lsp.lifecycle.LifecycleService

/**
 * Project activity that sets up a listener for triggering a cache refresh of the file
 * of a command's document after the command finished.
 */
class EditorCacheRefreshActivity : ProjectActivity {
    
    override suspend fun execute(project: Project) {
        // In unit-test mode nothing is subscribed, so tests see no cache refresh after commands.
        if (ApplicationManager.getApplication().isUnitTestMode) return
        project.messageBus.connect(LifecycleService.projectScope(project))
            .subscribe(CommandListener.TOPIC, object : CommandListener {
                override fun commandFinished(event: CommandEvent) {
                    lspClientLogger.debug("Triggering cache refresh after command finished")
                    // A command with no document, or whose document has no backing virtual file,
                    // triggers nothing; the file lookup runs inside a read action.
                    event.document?.let { document ->
                        runReadAction { FileDocumentManager.getInstance().getFile(document) }?.let { file ->
                            EditorCacheRefresh.triggerCacheRefresh(project, file)
                        }
                    }
                }
            })
    }
}
