// Stand-in for the IDE's VCS changes: a file's revisions before and after a commit.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/** A revision of a file; this one is the file's current content. */
open class ContentRevision(val file: FilePath) {
  open val content: String? get() = File(file.path).takeIf { it.isFile }?.readText()
}

class Change(val beforeRevision: ContentRevision?, val afterRevision: ContentRevision?) {
  enum class Type { MODIFICATION, NEW, DELETED, MOVED }

  val type: Type
    get() = when {
      beforeRevision == null -> Type.NEW
      afterRevision == null -> Type.DELETED
      beforeRevision.file != afterRevision.file -> Type.MOVED
      else -> Type.MODIFICATION
    }

  /** The after revision's file; a deleted file has none. */
  val virtualFile: VirtualFile? get() = afterRevision?.file?.virtualFile
}

class CommitContext
