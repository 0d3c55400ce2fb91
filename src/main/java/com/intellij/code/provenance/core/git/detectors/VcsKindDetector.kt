package com.intellij.code.provenance.core.git.detectors

import com.intellij.code.provenance.DocumentChangesKind
import com.intellij.code.provenance.core.events.detector.VcsKindDetectorEP
import com.intellij.code.provenance.core.git.listeners.getNameOrLabel
import com.intellij.history.core.changes.ChangeSet
import com.intellij.history.integration.LocalHistoryBundle
import com.intellij.openapi.vcs.VcsBundle
import git4idea.i18n.GitBundle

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

/**
 * Titles are resolved from the bundles once, when this value is first initialized, so matches
 * compare against the localized text.
 */
private val VCS_CHANGE_NAMES: Set<String> = setOf(
  VcsBundle.message("activity.name.commit"),
  VcsBundle.message("activity.name.update"),
  VcsBundle.message("activity.name.get"),
  VcsBundle.message("activity.name.shelve"),
  VcsBundle.message("activity.name.rollback"),
  VcsBundle.message("activity.name.apply.patch"),
  VcsBundle.message("activity.name.unshelve"),

  GitBundle.message("activity.name.checkout"),
  GitBundle.message("activity.name.rebase"),
  GitBundle.message("activity.name.reset"),
  GitBundle.message("activity.name.merge"),
  GitBundle.message("activity.name.stash"),
  GitBundle.message("activity.name.unstash"),
  GitBundle.message("activity.name.undo.commit"),
  GitBundle.message("activity.name.cherry.pick"),
  GitBundle.message("activity.name.revert"),
)

// Titles with a parameter, formatted with an empty argument so they can be matched as prefixes
private val VCS_CHANGE_PREFIXES: List<String> = listOf(
  VcsBundle.message("activity.name.commit.message", ""),
  VcsBundle.message("activity.name.amend.message", ""),
  VcsBundle.message("activity.name.get.from", ""),

  GitBundle.message("activity.name.abort.command", ""),

  LocalHistoryBundle.message("activity.name.revert"),
)

/**
 * Exact titles are checked first. Prefix titles match any name that starts with them, such as a
 * commit title followed by its message.
 */
fun isByVcs(name: String): Boolean =
  name in VCS_CHANGE_NAMES || VCS_CHANGE_PREFIXES.any { prefix -> name.startsWith(prefix) }
