// IntelliJ Platform stand-in.
package com.intellij.util.messages

import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.ConcurrentHashMap

class Topic<L>(val listenerClass: Class<L>)

class MessageBus {
    private val handlers = ConcurrentHashMap<Topic<*>, Any>()
    fun connect(scope: CoroutineScope) = this
    /**
     * One handler per topic here; IntelliJ delivers to every subscriber.
     */
    fun <L : Any> subscribe(topic: Topic<L>, handler: L) = handlers.put(topic, handler)
    fun <L> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(handlers.getValue(topic))
}
