/*
 * Starts one language server process per configuration and keeps it in a JVM-wide map keyed by
 * configuration. ensureStarted does the whole start under a lock on that map. It launches the
 * command, connects an lsp4j client whose watched-file registrations go to a
 * ServerCapabilitiesStore, waits for initialize, sends initialized and stores the process. After
 * releasing the lock it reports a first start or a restart.
 */
package dev.j_a.ide.lsp.impl.languageServer

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import dev.j_a.ide.lsp.impl.lspClientLogger
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

class DefaultLanguageServerStarter(private val project: Project, support: LanguageServerSupport) :
    LanguageServerSupport.LanguageServerStarter {

    override fun ensureStarted(configuration: LanguageServerConfiguration<*>) {
        // Holding the map's monitor stops two threads from launching the same configuration: the
        // second waits, then returns at the runningServer check without notifying. The block
        // yields true when a dead earlier entry is replaced.
        val restarted = synchronized(servers) {
            if (runningServer(configuration) != null) return
            // The project directory is the working directory; stderr is inherited so it stays out
            // of the LSP stream on stdout.
            val process = ProcessBuilder(configuration.commandLine).directory(File(project.basePath))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            val basePathListener = DidChangeNotificationBasePathListener()
            val store = ServerCapabilitiesStore(mapOf(ServerRequests.Workspace.didChangeWatchedFiles to basePathListener))
            val client = object : LanguageClient {
                // done is already complete, so thenRun updates the store on this thread before the
                // server receives its reply.
                override fun registerCapability(params: RegistrationParams) = done.thenRun { store.register(params) }
                override fun unregisterCapability(params: UnregistrationParams) = done.thenRun { store.unregister(params) }
                override fun logMessage(message: MessageParams) = lspClientLogger.debug(message.message)
                override fun showMessage(message: MessageParams) = lspClientLogger.debug(message.message)
                override fun showMessageRequest(params: ShowMessageRequestParams) =
                    CompletableFuture.completedFuture<MessageActionItem>(null)
                override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) {}
                override fun telemetryEvent(data: Any?) {}
            }
            // lsp4j reads server messages from the process's stdout and writes to its stdin;
            // remoteProxy implements serverInterface.
            val server = Launcher.createLauncher(client, configuration.serverInterface, process.inputStream, process.outputStream)
                .apply { startListening() }.remoteProxy
            // If the base directory is not found, the server is initialized with no workspace
            // folders.
            val folder = LocalFileSystem.getInstance().findFileByPath(project.basePath)
            // get() blocks while the lock is held until initialize is answered; if it throws,
            // nothing is put in servers.
            server.initialize(createDefaultInitializeParams(clientCapabilities, listOfNotNull(folder))).get()
            // Per LSP, initialized must follow the initialize response and come before
            // notifications such as didOpen.
            server.initialized(InitializedParams())
            process.onExit().thenRun(basePathListener::dispose)
            // put returns the previous value, so a dead entry for an equal configuration yields
            // true (restart) and a missing one false.
            servers.put(configuration, process to server) != null
        }
        // Published outside the lock, so other threads can start servers while listeners run.
        val publisher = project.messageBus.syncPublisher(LanguageServerManagerListener.TOPIC)
        if (restarted) publisher.serverRestarted(configuration) else publisher.serverStarted(configuration)
    }

    companion object {
        /**
         * Shared by every project; nothing in this class removes entries, so an exited process
         * stays here until it is replaced.
         */
        internal val servers = ConcurrentHashMap<LanguageServerConfiguration<*>, Pair<Process, LanguageServer>>()

        /**
         * Null both when a configuration was never started and when its process has exited.
         */
        internal fun runningServer(configuration: LanguageServerConfiguration<*>) =
            servers[configuration]?.takeIf { it.first.isAlive }?.second

        private val done = CompletableFuture.completedFuture<Void>(null)

        /**
         * Sent to every server; DidChangeWatchedFilesCapabilities(true) enables dynamic
         * registration, which is what lets registerCapability calls arrive.
         */
        private val clientCapabilities = ClientCapabilities().apply {
            workspace = WorkspaceClientCapabilities().apply {
                workspaceFolders = true
                didChangeWatchedFiles = DidChangeWatchedFilesCapabilities(true).apply { relativePatternSupport = true }
            }
        }
    }
}
