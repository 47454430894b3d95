/*
 * Converts a directory into an LSP WorkspaceFolder named by its presentable name.
 */
package dev.j_a.ide.lsp.impl.client

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.api.uri.of
import org.eclipse.lsp4j.WorkspaceFolder

internal fun VirtualFile.asWorkspaceFolder(): WorkspaceFolder {
  // Callers must hold read access, and the directory check is only an assert, active when JVM
  // assertions are enabled.
  ThreadingAssertions.assertReadAccess()
  assert(isDirectory)
  return WorkspaceFolder(DocumentUri.of(this), presentableName)
}
