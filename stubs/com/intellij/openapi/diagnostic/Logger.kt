// Stand-in for the IDE's logger: info and warn print to standard error.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  fun info(message: String) = System.err.println("INFO [$category] $message")

  fun warn(message: String, t: Throwable? = null) =
    System.err.println("WARN [$category] $message" + (t?.let { ": $it" } ?: ""))
}

inline fun <reified T : Any> logger(): Logger = Logger(T::class.java.name)
