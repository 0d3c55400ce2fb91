// Stand-in for the IDE's local history: one facade for the application, and its titles.
package com.intellij.history.integration

import com.intellij.DynamicBundle
import com.intellij.history.core.LocalHistoryFacade

class LocalHistoryImpl {
  val facade: LocalHistoryFacade? = LocalHistoryFacade()

  companion object {
    private val instance = LocalHistoryImpl()
    @JvmStatic fun getInstanceImpl(): LocalHistoryImpl = instance
  }
}

object LocalHistoryBundle : DynamicBundle("messages.LocalHistoryBundle") {
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
