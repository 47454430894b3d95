// IntelliJ Platform stand-in.
package com.intellij.openapi.diagnostic

class Logger(private val logger: System.Logger) {
    fun debug(message: String, throwable: Throwable? = null) = logger.log(System.Logger.Level.DEBUG, message, throwable)

    companion object { fun getInstance(category: String) = Logger(System.getLogger(category)) }
}
