/*
 * Lists commit, stash and unstash trigger kinds, each carrying a lowercase name string.
 */
package com.intellij.code.provenance.core.git.listeners

enum class TriggerType(
  val triggerName: String,
) {
  COMMIT("commit"),
  STASH("stash"),
  UNSTASH("unstash")
}
