/*
 * Builds the InitializeParams sent to a language server. It fills in the given client
 * capabilities, the IDE's name and baseline version, this process's id, the UI locale, and the
 * workspace folders. Folders are sent as workspaceFolders only when the capabilities declare
 * support, and the deprecated rootPath and rootUri are filled only when there is exactly one
 * folder.
 */
package dev.j_a.ide.lsp.impl.languageServer

import com.intellij.DynamicBundle
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.api.uri.of
import dev.j_a.ide.lsp.api.uri.uriPath
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.ClientInfo
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.WorkspaceFolder

internal fun createDefaultInitializeParams(
    clientCapabilities: ClientCapabilities,
    workspaceFolders: Collection<VirtualFile>,
) = InitializeParams().apply {
    // singleOrNull gives null for zero folders or for two or more. For example, two folders leave
    // rootPath and rootUri null.
    val rootFolder = workspaceFolders.singleOrNull()

    val clientName = ApplicationInfo.getInstance().versionName
    val clientVersion = ApplicationInfo.getInstance().build.baselineVersion.toString()
    capabilities = clientCapabilities
    @Suppress("SpellCheckingInspection")
    clientInfo = ClientInfo(
        clientName + " (dev.j_a.lsp 0.2.4.243)",
        clientVersion,
    )
    processId = ProcessHandle.current().pid().toInt()
    locale = DynamicBundle.getLocale().toLanguageTag() // the current UI language
    this.workspaceFolders =
        if (clientCapabilities.workspace.workspaceFolders == true)
            // Each folder is named by its presentable name. When the capability flag is false or
            // null, no list is sent.
            workspaceFolders.map { WorkspaceFolder(DocumentUri.of(it), it.presentableName) }
        else null

    @Suppress("DEPRECATION") rootPath = rootFolder?.let { DocumentUri.of(it).uriPath }
    @Suppress("DEPRECATION") rootUri = rootFolder?.let { DocumentUri.of(it) }
}
