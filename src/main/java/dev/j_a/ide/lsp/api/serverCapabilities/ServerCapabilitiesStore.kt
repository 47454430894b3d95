/*
 * Stores the dynamic capability registrations a server sends, but only for methods that have a
 * listener in the constructor map, and notifies those listeners on each change. register converts
 * raw JSON options into the typed options class and keys each entry by registration id. get then
 * returns the entries for one method in map order, from which findOptions takes the last match.
 */
package dev.j_a.ide.lsp.api.serverCapabilities

import com.google.gson.JsonElement
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler

interface ServerCapabilitiesListener {
    fun serverCapabilitiesChanged(capabilitiesStore: ServerCapabilitiesStore, method: String)
}

class ServerRequest<O>(val method: String, val optionsClass: Class<O>)

object ServerRequests {
    object Workspace {
        val didChangeWatchedFiles =
            ServerRequest("workspace/didChangeWatchedFiles", DidChangeWatchedFilesRegistrationOptions::class.java)
    }
}

/**
 * Gson built with lsp4j's type adapters, so untyped registerOptions can become lsp4j option
 * objects.
 */
private val gson = MessageJsonHandler(emptyMap()).gson

class ServerCapabilitiesStore(private val listeners: Map<ServerRequest<*>, ServerCapabilitiesListener>) {
    private val registrations = LinkedHashMap<String, Registration>()

    /**
     * filter in get builds a fresh list, so a Registered already handed out does not see later
     * register or unregister calls.
     */
    class Registered(private val registrations: List<Registration>) {
        /** The newest options whose document selector, where it has one, names [languageId]. */
        fun findOptions(documentUri: String?, languageId: String?) = registrations.lastOrNull { registration ->
            (registration.registerOptions as? TextDocumentRegistrationOptions)?.documentSelector
                ?.any { it.language == languageId } ?: true
        }?.registerOptions
    }

    fun get(request: ServerRequest<*>) = Registered(registrations.values.filter { it.method == request.method })

    fun register(params: RegistrationParams) = params.registrations.forEach { registration ->
        val request = listeners.keys.find { it.method == registration.method } ?: return@forEach
        // At this point registerOptions must still be a raw JsonElement or null; it is replaced in
        // place by the typed options that findOptions later casts.
        registration.registerOptions = gson.fromJson(registration.registerOptions as JsonElement?, request.optionsClass)
        // A repeated id overwrites the value but keeps its old position in the LinkedHashMap, so
        // it does not become the newest for findOptions.
        registrations[registration.id] = registration
        changed(registration.method)
    }

    fun unregister(params: UnregistrationParams) = params.unregisterations.forEach {
        // Unknown ids are ignored, and listeners hear only about ids that were actually stored.
        registrations.remove(it.id)?.let { registration -> changed(registration.method) }
    }

    /**
     * Matching listeners are called synchronously on the calling thread, with the store itself as
     * argument.
     */
    private fun changed(method: String) =
        listeners.filterKeys { it.method == method }.values.forEach { it.serverCapabilitiesChanged(this, method) }
}
