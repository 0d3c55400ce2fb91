// Stand-in for the IDE's registry: a key is the JVM system property of that name, else its default.
package com.intellij.openapi.util.registry

object Registry {
  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean =
    System.getProperty(key)?.toBoolean() ?: defaultValue
}
