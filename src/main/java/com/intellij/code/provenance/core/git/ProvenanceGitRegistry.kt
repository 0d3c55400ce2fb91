/*
 * Reads IDE registry flags that switch authorship export on or off for each VCS operation: commit,
 * stash, unstash, shelve, unshelve, rollback and patch apply. Each check reads its registry key at
 * call time and falls back to enabled when the key is not defined.
 */
package com.intellij.code.provenance.core.git

import com.intellij.openapi.util.registry.Registry

object ProvenanceGitRegistry {
  fun isAuthorshipExportOnCommitEnabled(): Boolean =
    Registry.`is`("code.provenance.authorship.export.on.commit.enabled", true)

  fun isAuthorshipExportOnStashEnabled(): Boolean =
    Registry.`is`("code.provenance.authorship.export.on.stash.enabled", true)

  fun isAuthorshipExportOnUnstashEnabled(): Boolean =
    Registry.`is`("code.provenance.authorship.export.on.unstash.enabled", true)

  fun isAuthorshipExportOnShelveEnabled(): Boolean =
    Registry.`is`("code.provenance.authorship.export.on.shelve.enabled", true)

  fun isAuthorshipExportOnUnshelveEnabled(): Boolean =
    Registry.`is`("code.provenance.authorship.export.on.unshelve.enabled", true)

  fun isAuthorshipExportOnRollbackEnabled(): Boolean =
    Registry.`is`("code.provenance.authorship.export.on.rollback.enabled", true)

  fun isAuthorshipExportOnApplyPatchEnabled(): Boolean =
    Registry.`is`("code.provenance.authorship.export.on.apply.patch.enabled", true)
}
