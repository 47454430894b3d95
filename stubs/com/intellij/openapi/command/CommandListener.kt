// IntelliJ Platform stand-in.
package com.intellij.openapi.command

import com.intellij.openapi.editor.Document
import com.intellij.util.messages.Topic

class CommandEvent(val document: Document?)

interface CommandListener {
    /**
     * Abstract here; IntelliJ gives it an empty default.
     */
    fun commandFinished(event: CommandEvent)

    companion object { val TOPIC = Topic(CommandListener::class.java) }
}
