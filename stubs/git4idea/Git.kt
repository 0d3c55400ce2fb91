// Stand-in for the IDE's Git integration: runs the git command.
package git4idea

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.changes.ContentRevision
import java.io.File

/** Runs git in [dir]; its standard output, or null when git fails. */
fun runGit(dir: File, vararg args: String): String? {
  val process = ProcessBuilder(listOf("git") + args).directory(dir).redirectError(ProcessBuilder.Redirect.INHERIT).start()
  val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
  return if (process.waitFor() == 0) output else null
}

/** The file's content at a git revision. */
class GitContentRevision private constructor(file: FilePath, private val revision: String, private val project: Project) :
  ContentRevision(file) {
  override val content: String?
    get() {
      val base = File(project.basePath!!)
      return runGit(base, "show", "$revision:./" + File(file.path).relativeTo(base).invariantSeparatorsPath)
    }

  companion object {
    @JvmStatic
    fun createRevision(path: FilePath, revision: String, project: Project): ContentRevision =
      GitContentRevision(path, revision, project)
  }
}
