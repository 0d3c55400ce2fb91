// Stand-in for the IDE's commit handlers: the host creates one per commit from each factory.
package com.intellij.openapi.vcs.checkin

import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext

abstract class CheckinHandler {
  open fun checkinSuccessful() {}
}

abstract class CheckinHandlerFactory {
  abstract fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler
}
