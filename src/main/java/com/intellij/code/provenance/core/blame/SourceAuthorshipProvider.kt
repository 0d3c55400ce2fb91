package com.intellij.code.provenance.core.blame

import com.github.difflib.DiffUtils
import com.github.difflib.patch.DeltaType
import com.intellij.code.provenance.info.AuthorshipInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Paths

/**
 * Tells which files authorship is tracked for, and which lines of a new content were authored.
 */
@Service(Service.Level.PROJECT)
class SourceAuthorshipProvider(private val project: Project) {
  fun tracksAuthorship(file: VirtualFile): Boolean = tracksAuthorship(file.path)

  /**
   * Files inside the project's base path are tracked, except those in its .git and .idea folders.
   */
  fun tracksAuthorship(path: String): Boolean {
    val base = Paths.get(project.basePath ?: return false).toAbsolutePath().normalize()
    val file = Paths.get(path).toAbsolutePath().normalize()
    if (!file.startsWith(base) || file == base) return false
    return base.relativize(file).getName(0).toString() !in setOf(".git", ".idea")
  }

  /**
   * The lines of [after] that a line diff against [before] marks as inserted or changed; deleted
   * lines add none.
   */
  fun computeAuthorshipInfo(before: CharSequence, after: CharSequence, file: VirtualFile): AuthorshipInfo {
    val lines = DiffUtils.diff(before.lines(), after.lines()).deltas
      .filter { it.type == DeltaType.INSERT || it.type == DeltaType.CHANGE }
      .flatMap { delta -> (delta.target.position until delta.target.position + delta.target.size()).map { it + 1 } }
    return AuthorshipInfo(file, lines)
  }

  companion object {
    fun getInstance(project: Project): SourceAuthorshipProvider =
      project.getService(SourceAuthorshipProvider::class.java)
  }
}
