/*
 * The contract between extensions and the client. A configuration describes one server and which
 * files it accepts. A support receives each opened file together with a starter that it may ask to
 * start a configuration. Subscribers of LanguageServerManagerListener.TOPIC learn whether a start
 * was a first start or a restart.
 */
package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import org.eclipse.lsp4j.services.LanguageServer

/** A server that [commandLine] starts on stdio; equal configurations share one. */
abstract class LanguageServerConfiguration<S : LanguageServer>(val serverInterface: Class<S>) {
    abstract val project: Project
    abstract val commandLine: List<String>
    /**
     * TextSync and EditorCacheRefresh check this before anything about a file reaches this server.
     */
    abstract fun isSupported(file: VirtualFile): Boolean
    abstract fun languageId(file: VirtualFile): String
}

interface LanguageServerSupport {
    fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter)

    interface LanguageServerStarter {
        // DefaultLanguageServerStarter returns at once here if this configuration already has a
        // live process.
        fun ensureStarted(configuration: LanguageServerConfiguration<*>)
    }
}

interface LanguageServerManagerListener {
    fun serverStarted(configuration: LanguageServerConfiguration<*>)
    fun serverRestarted(configuration: LanguageServerConfiguration<*>)

    companion object {
        val TOPIC = Topic(LanguageServerManagerListener::class.java)
    }
}
