/*
 * Runs the client end to end against pyright. It opens a folder as a project, subscribes the
 * client's listeners and runs the startup activity. It then opens files one at a time, registering
 * a Python support just before the second file. main prints what was observed. ExampleTest checks
 * which files were offered, how many initialize and didOpen messages reached the server, whether a
 * watched root lies outside the folder, and which files had highlighting restarted.
 */
package dev.j_a.ide.lsp

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.command.*
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.impl.client.*
import dev.j_a.ide.lsp.impl.registry.*
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.services.LanguageServer
import org.junit.Assert.*
import org.junit.Test
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.createTempDirectory
import kotlin.system.exitProcess

/**
 * As a data class, two configurations with the same project and command line are equal and share
 * one server map entry.
 */
data class PyrightConfiguration(override val project: Project, override val commandLine: List<String>) :
    LanguageServerConfiguration<LanguageServer>(LanguageServer::class.java) {
    override fun isSupported(file: VirtualFile) = file.path.endsWith(".py")
    override fun languageId(file: VirtualFile) = "python"
}

/**
 * Resolved against the working directory, so pyright must be installed under node_modules there.
 */
val pyright = listOf(File("node_modules/.bin/pyright-langserver").absolutePath, "--stdio")

/**
 * File names in the order fileOpened received them; the list is global, so a second run in the
 * same JVM appends to it.
 */
val offered = CopyOnWriteArrayList<String>()

/** Opens [folder] as a project, then [files] one by one, with a command in each. */
fun runExample(folder: String, files: List<String>, commandLine: List<String>): Project {
    val project = ProjectManager.getInstance().loadAndOpenProject(folder)
    project.messageBus.connect(LifecycleService.projectScope(project)).apply {
        subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, LanguageServerFileEditorManagerListener())
        subscribe(LanguageServerSupportRegistryListener.TOPIC, EnsureServerAvailableForOpenFilesListener(project))
        subscribe(LanguageServerManagerListener.TOPIC, SyncOpenFilesWithNewLanguageServerListener(project))
        subscribe(LanguageServerRefreshListener.TOPIC, RefreshLanguageServerEditorsListener(project))
    }
    // runBlocking waits for the suspending startup activity to finish before any file opens.
    runBlocking { EditorCacheRefreshActivity().execute(project) }
    val configuration = PyrightConfiguration(project, commandLine)
    for ((index, name) in files.withIndex()) {
        // The support appears only as the second file opens, so a.py is already open without it;
        // the test still expects a.py in offered, which must then come from the
        // languageServerSupportAdded notification.
        if (index == 1) {
            DefaultLanguageServerSupportRegistry.getInstance().register(object : LanguageServerSupport {
                override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerSupport.LanguageServerStarter) {
                    offered += file.presentableName
                    if (configuration.isSupported(file)) serverStarter.ensureStarted(configuration)
                }
            })
            // Gives the pooled-thread announcement, and any server start it causes, three seconds
            // to finish.
            Thread.sleep(3000)
        }
        val file = LocalFileSystem.getInstance().findFileByPath("$folder/$name")!!
        FileEditorManager.getInstance(project).openFile(file)
        // Reports a finished command on this file's document, as if it had just been edited.
        project.messageBus.syncPublisher(CommandListener.TOPIC).commandFinished(CommandEvent(Document(file)))
        Thread.sleep(500)
    }
    return project
}

fun main(args: Array<String>) {
    val project = runExample(args[0], args.drop(1), pyright)
    println("offered: $offered")
    println("watched roots: ${LocalFileSystem.getInstance().watchRequests.map { it.rootPath }}")
    println("highlighting restarts: ${DaemonCodeAnalyzer.getInstance(project).restarts.map { it?.presentableName }}")
    exitProcess(0)
}

class ExampleTest {
    @Test
    fun pyrightServesOpenPythonFiles() {
        val folder = createTempDirectory().toString()
        val files = listOf("a.py", "b.txt", "c.py")
        files.forEach { File(folder, it).writeText("x = 1\n") }
        // sh runs tee, which copies everything the client sends to stdin into LOG in the project
        // folder, then runs pyright through "$@"; the trailing "sh" fills $0.
        val project = runExample(folder, files, listOf("sh", "-c", "tee LOG | \"$@\"", "sh") + pyright)
        // Splitting on the header name yields one piece per message, plus any leading text, so the
        // counts below are message counts.
        val sent = File(folder, "LOG").readText().split("Content-Length")
        assertEquals(files, offered)
        // a.py and c.py both ask for the same configuration, yet only one process may be
        // initialized.
        assertEquals(1, sent.count { "\"method\":\"initialize\"" in it })
        // The only didOpen names a.py, the sole Python file open when the server started; b.txt is
        // not Python.
        assertEquals(listOf(true), sent.filter { "didOpen" in it }.map { "a.py\"" in it })
        assertTrue(LocalFileSystem.getInstance().watchRequests.any { !it.rootPath.startsWith(folder) })
        // Only c.py, opened after the server was running, is expected; a null entry would mean a
        // whole-project restart.
        assertEquals(listOf("c.py"), DaemonCodeAnalyzer.getInstance(project).restarts.map { it?.presentableName })
    }
}
