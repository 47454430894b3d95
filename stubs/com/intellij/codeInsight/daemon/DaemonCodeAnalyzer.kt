// IntelliJ Platform stand-in.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import java.util.concurrent.CopyOnWriteArrayList

class DaemonCodeAnalyzer {
    val restarts = CopyOnWriteArrayList<VirtualFile?>()
    /**
     * Only records the call; IntelliJ restarts highlighting.
     */
    fun restart() = restarts.add(null)
    fun restart(file: PsiFile) = restarts.add(file.virtualFile)

    companion object { fun getInstance(project: Project) = project.daemonCodeAnalyzer }
}
