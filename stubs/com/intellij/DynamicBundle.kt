// Stand-in for the IDE's message bundle: a java ResourceBundle read when the bundle is created.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(bundleName: String) {
  private val bundle: ResourceBundle = ResourceBundle.getBundle(bundleName)

  fun getMessage(key: String, vararg params: Any): String {
    val pattern = bundle.getString(key)
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }
}
