/*
 * Document URIs are plain strings. The helpers build them from a file path via java.nio, parse a
 * given string with java.net.URI, and map a URI back to a PSI file through its decoded path.
 */
package dev.j_a.ide.lsp.api.uri

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.nio.file.Path
import java.net.URI

typealias DocumentUri = String

fun String.Companion.of(file: VirtualFile): DocumentUri = Path.of(file.path).toUri().toString()

fun String.Companion.of(uri: String): DocumentUri = URI(uri).toString()

val DocumentUri.uriPath: String get() = URI(this).path

fun DocumentUri.findPsiFile(project: Project) =
    LocalFileSystem.getInstance().findFileByPath(uriPath)?.let { PsiManager.getInstance(project).findFile(it) }
