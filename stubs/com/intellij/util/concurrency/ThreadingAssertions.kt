// IntelliJ Platform stand-in.
package com.intellij.util.concurrency

object ThreadingAssertions {
    fun assertBackgroundThread() = check(Thread.currentThread().name != "EDT")
    /**
     * Empty; IntelliJ fails without read access.
     */
    fun assertReadAccess() {}
}
