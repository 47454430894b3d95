/*
 * Keeps local file-system watches on the base folders of the relative glob patterns that a
 * language server registers for didChangeWatchedFiles. Each capabilities change adds its new watch
 * requests to a thread-safe list, and dispose removes every collected request from
 * LocalFileSystem.
 */
package dev.j_a.ide.lsp.impl.languageServer

import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.LocalFileSystem
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesListener
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.api.uri.of
import dev.j_a.ide.lsp.api.uri.uriPath
import dev.j_a.ide.lsp.impl.lspClientLogger
import org.eclipse.lsp4j.DidChangeWatchedFilesRegistrationOptions
import org.eclipse.lsp4j.FileSystemWatcher
import org.eclipse.lsp4j.RelativePattern
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.CopyOnWriteArrayList

internal class DidChangeNotificationBasePathListener : ServerCapabilitiesListener, Disposable {

  /**
   * Collects the watch requests from all capability changes; no entry is removed before dispose.
   */
  private val watchRequests = CopyOnWriteArrayList<LocalFileSystem.WatchRequest>()

  override fun dispose() {
    LocalFileSystem.getInstance().removeWatchedRoots(watchRequests)
  }

  override fun serverCapabilitiesChanged(capabilitiesStore: ServerCapabilitiesStore, method: String) {
    // This listener is meant only for didChangeWatchedFiles changes. If no registration options
    // are found, it returns without watching anything.
    assert(method == ServerRequests.Workspace.didChangeWatchedFiles.method)
    val registrationOptions = capabilitiesStore.get(ServerRequests.Workspace.didChangeWatchedFiles)
      .findOptions(null, null) as DidChangeWatchedFilesRegistrationOptions? ?: return
    // Watch the base paths of the relative glob patterns
    val paths = registrationOptions.watchers
      .mapNotNull { watcher: FileSystemWatcher ->
        try {
          // Plain string glob patterns (the left side) have no base and are skipped. A base is
          // either a workspace folder, whose URI is used, or a URI string, which is converted to
          // its file path.
          watcher.globPattern?.right?.baseUri?.let { baseUri: Either<WorkspaceFolder, String> ->
            val uri = baseUri.left?.uri ?: baseUri.right
            DocumentUri.of(uri).uriPath
          }
        } catch (e: Exception) {
          // A watcher whose base URI cannot be parsed is logged and dropped, so the remaining
          // watchers are still watched.
          lspClientLogger.debug("Failed to parse basePath from watcher: $watcher", e)
          null
        }
      }
    if (paths.isNotEmpty()) {
      // Watches are recursive (true), so changes anywhere below each base path are reported.
      watchRequests.addAll(LocalFileSystem.getInstance().addRootsToWatch(paths, true))
    }
  }
}
