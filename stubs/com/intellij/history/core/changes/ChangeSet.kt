// Stand-in for the IDE's local-history change sets.
package com.intellij.history.core.changes

open class Change

/** A change of a file's content, holding the content from before it. */
class ContentChange(val path: String, val oldContent: ByteArray?) : Change()

class ChangeSet(val name: String?, val label: String?, val timestamp: Long, val changes: List<Change>) {
  /** A change set that carries only its label and no change. */
  val isLabelOnly: Boolean get() = label != null && changes.isEmpty()
}
