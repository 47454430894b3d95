/*
 * Keeps a JVM-wide list of supports. Each registration is announced on every open project's bus
 * from a pooled thread.
 */
package dev.j_a.ide.lsp.impl.registry

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.LanguageServerSupport
import java.util.concurrent.CopyOnWriteArrayList

interface LanguageServerSupportRegistryListener {
    fun languageServerSupportAdded(serverSupport: LanguageServerSupport)

    companion object {
        val TOPIC = Topic(LanguageServerSupportRegistryListener::class.java)
    }
}

object DefaultLanguageServerSupportRegistry {
    /**
     * Copy-on-write, so readers on other threads iterate a stable snapshot while register appends.
     */
    val registered = CopyOnWriteArrayList<LanguageServerSupport>()

    fun getInstance() = this

    fun register(support: LanguageServerSupport) {
        registered += support
        // register returns before any listener runs; the same support registered twice is listed
        // and announced twice.
        ApplicationManager.getApplication().executeOnPooledThread {
            for (project in ProjectManager.getInstance().openProjects) {
                project.messageBus.syncPublisher(LanguageServerSupportRegistryListener.TOPIC).languageServerSupportAdded(support)
            }
        }
    }
}
