// IntelliJ Platform stand-in.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class PsiFile(val virtualFile: VirtualFile)

object PsiManager {
    /**
     * Ignores project; IntelliJ has one per project.
     */
    fun getInstance(project: Project) = this
    fun findFile(file: VirtualFile) = if (file.isDirectory) null else PsiFile(file)
}
