package com.intellij.code.provenance

import com.intellij.code.provenance.info.AuthorshipInfo
import com.intellij.openapi.project.Project
import java.io.File

/**
 * Appends one record a call to <base path>/.idea/provenance/authorship.log: a line with the
 * timestamp, the message and the value, then a line per file with its path relative to the base
 * path and its authored line numbers, all tab-separated.
 */
internal class AuthorshipLogExportHandler : AuthorshipExportHandler {
  override fun exportAuthorship(project: Project, message: String, value: Int, timestamp: Long, infos: List<AuthorshipInfo>) {
    val base = File(project.basePath ?: return)
    val record = buildString {
      append("$timestamp\t${message.lines().joinToString(" ")}\t$value\n")
      infos.forEach { append("\t${File(it.virtualFile.path).relativeTo(base).invariantSeparatorsPath}\t${it.lines.joinToString(",")}\n") }
    }
    synchronized(AuthorshipLogExportHandler::class.java) {
      File(base, ".idea/provenance").apply { mkdirs() }.resolve("authorship.log").appendText(record)
    }
  }
}
