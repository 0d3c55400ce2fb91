// Stand-in for the IDE's local-history facade: tells its listeners of each finished change set.
package com.intellij.history.core

import com.intellij.history.core.changes.ChangeSet
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class LocalHistoryFacade {
  interface Listener {
    fun changeSetFinished(changeSet: ChangeSet) {}
  }

  private val listeners = CopyOnWriteArrayList<Listener>()

  fun addListener(listener: Listener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }

  /** The host's call when an activity ends. */
  fun finishChangeSet(changeSet: ChangeSet) = listeners.forEach { it.changeSetFinished(changeSet) }
}
