package com.intellij.code.provenance.core.git.listeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

/**
 * Starts the local-history listener when a project opens.
 */
internal class AuthorshipExportStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    AuthorshipExportListener.getInstance(project)
  }
}
