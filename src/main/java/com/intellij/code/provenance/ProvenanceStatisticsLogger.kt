/*
 * Formats one export's statistics into a single info line carrying the trigger, the file count,
 * the sum of authored lines, each file's pace, a count per file type and the deleted-line total.
 */
package com.intellij.code.provenance

import com.intellij.code.provenance.info.ProvenanceStatisticsInfo
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

/**
 * Logs the statistics of one export as one line.
 */
object ProvenanceStatisticsLogger {
  private val LOG = logger<ProvenanceStatisticsLogger>()

  fun logAuthorshipStatistics(
    project: Project,
    infos: List<ProvenanceStatisticsInfo>,
    triggerName: String,
    fileTypesWithCount: Map<FileType, Int>,
    deletedLines: Int,
  ) {
    // An unknown pace prints as "-", so two files give something like [a.txt=-, n.txt=1.5].
    val paces = infos.joinToString(prefix = "[", postfix = "]") { "${it.info.virtualFile.name}=${it.pace ?: "-"}" }
    // Keyed by file type name, for example {TXT=3}.
    val fileTypes = fileTypesWithCount.entries.joinToString(prefix = "{", postfix = "}") { "${it.key.name}=${it.value}" }
    LOG.info(
      "authorship of ${project.basePath}: trigger=$triggerName, files=${infos.size}, " +
        "authoredLines=${infos.sumOf { it.info.lines.size }}, paces=$paces, fileTypes=$fileTypes, deletedLines=$deletedLines"
    )
  }
}
