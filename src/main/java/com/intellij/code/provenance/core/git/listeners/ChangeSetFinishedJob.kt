package com.intellij.code.provenance.core.git.listeners

import com.intellij.history.core.changes.ChangeSet

/**
 * Handles one finished change set on behalf of the listener.
 */
internal class ChangeSetFinishedJob(
  private val listener: AuthorshipExportListener,
  private val changeSet: ChangeSet,
  private val eventInfo: AuthorshipExportListener.EventInfo,
) {
  /**
   * Only the rollback flag and trigger type are taken from the event info.
   */
  suspend operator fun invoke() {
    listener.handleChangeEvent(changeSet, eventInfo.isRollback, eventInfo.triggerType)
  }
}
