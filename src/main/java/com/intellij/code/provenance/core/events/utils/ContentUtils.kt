package com.intellij.code.provenance.core.events.utils

import com.intellij.history.core.changes.ContentChange
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.ContentRevision
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

/**
 * The revision's content, null when it has none.
 */
fun ContentRevision.retrieveContent(@Suppress("UNUSED_PARAMETER") file: VirtualFile): String? = content

/**
 * The file at the change's path, null when it is gone.
 */
fun ContentChange.findSourceFile(@Suppress("UNUSED_PARAMETER") project: Project): VirtualFile? =
  LocalFileSystem.getInstance().findFileByPath(path)

/**
 * The content from before the change, decoded with the file's charset; null when there is none.
 */
fun ContentChange.decodeOldContent(file: VirtualFile): String? =
  oldContent?.toString(file.charset)
