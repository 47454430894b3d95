// IntelliJ Platform stand-in.
package com.intellij.openapi.application

import java.util.concurrent.Executors
import kotlin.concurrent.thread

object Application {
    val isUnitTestMode = false
    private val uiThread = Executors.newSingleThreadExecutor { Thread(it, "EDT").apply { isDaemon = true } }
    fun executeOnPooledThread(action: Runnable) = thread(isDaemon = true) { action.run() }
    /**
     * Ignores state, unlike IntelliJ, which waits for that modality before running the action.
     */
    fun invokeLater(action: Runnable, state: ModalityState) = uiThread.execute(action)
}

object ApplicationManager {
    fun getApplication() = Application
}

object ModalityState {
    fun any() = this
}

class BuildNumber(val baselineVersion: Int)

object ApplicationInfo {
    val versionName = "IntelliJ Platform stand-in"
    val build = BuildNumber(0)
    fun getInstance() = this
}

fun <T> runReadAction(action: () -> T) = action()
