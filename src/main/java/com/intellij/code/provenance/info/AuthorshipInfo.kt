package com.intellij.code.provenance.info

import com.intellij.openapi.vfs.VirtualFile

/**
 * The lines of a file that a person wrote, numbered from 1.
 */
data class AuthorshipInfo(
  val virtualFile: VirtualFile,
  val lines: List<Int>,
)
