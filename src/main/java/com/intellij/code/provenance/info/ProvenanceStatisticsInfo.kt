package com.intellij.code.provenance.info

/**
 * Authorship of a file with its line edit pace in lines per minute, null when not known yet.
 */
data class ProvenanceStatisticsInfo(
  val info: AuthorshipInfo,
  val pace: Double?,
)
