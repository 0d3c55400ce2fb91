// Stand-in for the IDE's VCS layer, with git as its only VCS.
package com.intellij.openapi.vcs

import com.intellij.DynamicBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import git4idea.runGit
import java.io.File

object VcsBundle : DynamicBundle("messages.VcsBundle") {
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}

data class FilePath(val path: String) {
  val name: String get() = File(path).name
  val virtualFile: VirtualFile? get() = LocalFileSystem.getInstance().findFileByPath(path)
}

class CheckinProjectPanel(val project: Project, val selectedChanges: Collection<Change>, val commitMessage: String)

class ProjectLevelVcsManager(private val project: Project) {
  /** Git, for a file inside a git work tree. */
  fun getVcsFor(file: VirtualFile): AbstractVcs? =
    if (runGit(File(file.path).parentFile, "rev-parse", "--is-inside-work-tree")?.trim() == "true") AbstractVcs() else null

  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectLevelVcsManager = project.getService(ProjectLevelVcsManager::class.java)
  }
}

class AbstractVcs {
  val diffProvider: DiffProvider? = DiffProvider()
}

class DiffProvider {
  /** The hash of the file's last commit. */
  fun getCurrentRevision(file: VirtualFile): String? =
    runGit(File(file.path).parentFile, "log", "-1", "--format=%H", "--", file.name)?.trim()?.ifEmpty { null }
}
