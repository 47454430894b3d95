// IntelliJ Platform stand-in.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.util.concurrent.CopyOnWriteArrayList

class FileEditorManager(val project: Project) {
    val openFiles = CopyOnWriteArrayList<VirtualFile>()

    /**
     * Records and announces even an already open file, whereas IntelliJ announces fileOpened only
     * for newly opened ones.
     */
    fun openFile(file: VirtualFile) {
        openFiles += file
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file)
    }

    companion object { fun getInstance(project: Project) = project.fileEditorManager }
}

interface FileEditorManagerListener {
    fun fileOpened(source: FileEditorManager, file: VirtualFile)

    companion object { val FILE_EDITOR_MANAGER = Topic(FileEditorManagerListener::class.java) }
}

object FileDocumentManager {
    fun getInstance() = this
    fun getFile(document: Document) = document.file
}
