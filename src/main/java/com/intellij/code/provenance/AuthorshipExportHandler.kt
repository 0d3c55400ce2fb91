/*
 * Declares the extension point through which computed authorship leaves the plugin: each
 * implementation found by EP_NAME is given the project, a message, a value, a timestamp and the
 * authored lines of each file.
 */
package com.intellij.code.provenance

import com.intellij.code.provenance.info.AuthorshipInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Receives the authorship computed at a VCS operation.
 */
interface AuthorshipExportHandler {
  fun exportAuthorship(project: Project, message: String, value: Int, timestamp: Long, infos: List<AuthorshipInfo>)

  companion object {
    val EP_NAME = ExtensionPointName<AuthorshipExportHandler>("com.intellij.code.provenance.authorshipExportHandler")
  }
}
