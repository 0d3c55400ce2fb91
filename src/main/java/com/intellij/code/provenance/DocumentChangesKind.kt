package com.intellij.code.provenance

/**
 * What made a change to documents; VCS for a change made by a VCS operation.
 */
enum class DocumentChangesKind {
  VCS
}
