// IntelliJ Platform stand-in.
package com.intellij

import java.util.Locale

object DynamicBundle {
    fun getLocale(): Locale = Locale.getDefault()
}
