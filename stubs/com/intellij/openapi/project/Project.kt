// IntelliJ Platform stand-in.
package com.intellij.openapi.project

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.util.messages.MessageBus
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Never null here; IntelliJ's basePath may be null.
 */
class Project(val basePath: String) {
    val messageBus = MessageBus()
    val isDisposed get() = this !in ProjectManager.openProjects
    internal val fileEditorManager = FileEditorManager(this)
    internal val daemonCodeAnalyzer = DaemonCodeAnalyzer()
}

object ProjectManager {
    val openProjects = CopyOnWriteArrayList<Project>()
    fun getInstance() = this
    fun loadAndOpenProject(path: String) = Project(path).also { openProjects += it }
}
