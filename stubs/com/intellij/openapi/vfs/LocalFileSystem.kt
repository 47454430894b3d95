// IntelliJ Platform stand-in.
package com.intellij.openapi.vfs

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

data class VirtualFile(val path: String) {
    val isDirectory get() = File(path).isDirectory
    val isValid get() = File(path).exists()
    val presentableName get() = File(path).name
    fun contentsToByteArray() = File(path).readBytes()
}

object LocalFileSystem {
    class WatchRequest(val rootPath: String)
    val watchRequests = CopyOnWriteArrayList<WatchRequest>()
    fun getInstance() = this
    fun findFileByPath(path: String) = VirtualFile(File(path).absolutePath).takeIf { it.isValid }
    /**
     * Only records requests; IntelliJ actually watches these roots.
     */
    fun addRootsToWatch(paths: Collection<String>, recursive: Boolean) =
        paths.map(::WatchRequest).also { watchRequests += it }
    fun removeWatchedRoots(requests: Collection<WatchRequest>) = watchRequests.removeAll(requests)
}
