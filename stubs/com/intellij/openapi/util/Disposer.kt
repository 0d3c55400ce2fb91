// Stand-in for the IDE's Disposer: disposing a parent disposes the children registered on it first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()

  @Synchronized
  fun register(parent: Disposable, child: Disposable) {
    children.getOrPut(parent) { mutableListOf() } += child
  }

  fun dispose(disposable: Disposable) {
    synchronized(this) { children.remove(disposable) }?.forEach(::dispose)
    disposable.dispose()
  }
}
