package com.intellij.code.provenance.core.events.detector

import com.intellij.code.provenance.DocumentChangesKind
import com.intellij.history.core.changes.ChangeSet
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Tells the kind of a finished local-history change set, or null when it does not know it.
 */
interface VcsKindDetectorEP {
  fun detectKind(event: ChangeSet): DocumentChangesKind?

  companion object {
    val EP_NAME = ExtensionPointName<VcsKindDetectorEP>("com.intellij.code.provenance.vcsKindDetector")
  }
}
