package com.intellij.code.provenance.core.git.detectors

import com.intellij.code.provenance.DocumentChangesKind
import com.intellij.code.provenance.core.events.detector.VcsKindDetectorEP
import com.intellij.code.provenance.core.git.listeners.getNameOrLabel
import com.intellij.history.core.changes.ChangeSet

/**
 * Marks a change set as made by the VCS when its activity name or label
 * matches one of the known VCS activity titles.
 */
internal class VcsKindDetector : VcsKindDetectorEP {
  /**
   * Returns null rather than another kind when the name matches no known VCS title.
   */
  override fun detectKind(event: ChangeSet): DocumentChangesKind? =
    if (isByVcs(event.getNameOrLabel())) DocumentChangesKind.VCS
    else null
}
