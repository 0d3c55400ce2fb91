// The host's part, on the stand-in in stubs/: opens a git work tree as a project, runs the
// plugin's startup activities, and turns the commands read from standard input into commits and
// local-history change sets, as the IDE would.
package example

import com.intellij.code.provenance.core.events.detector.VcsKindDetectorEP
import com.intellij.history.core.changes.ChangeSet
import com.intellij.history.core.changes.ContentChange
import com.intellij.history.integration.LocalHistoryImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.changes.ContentRevision
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory
import git4idea.GitContentRevision
import git4idea.runGit
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * Opens the work tree as a Project and must be closed afterwards, since close disposes the
 * project, which cancels its service scopes and disposes its Disposable services.
 */
class ExampleHost(basePath: String) : AutoCloseable {
  /**
   * Made absolute so the paths built from it for revisions, and the keys returned by contents, are
   * absolute paths.
   */
  private val root = File(basePath).absoluteFile
  val project = Project(root.path)

  init {
    runBlocking {
      // Each registered post-startup activity runs to completion before the constructor returns,
      // so whatever they set up is in place before the first command.
      ExtensionPointName<ProjectActivity>("com.intellij.postStartupActivity").extensionList.forEach { it.execute(project) }
    }
  }

  /** Runs one command, then waits for the exports it launched. */
  fun run(line: String): String {
    val command = line.substringBefore(' ')
    // "detect" and "commit" are matched on the first word and win over a colon; any other line
    // with a colon is "title: git arguments", so "Stash: stash" runs git stash under the title
    // "Stash".
    val result = when {
      command == "detect" -> detect(line.substringAfter(' ', ""))
      command == "commit" -> commit(line.substringAfter(' ', ""))
      ':' in line -> operation(line.substringBefore(':'), line.substringAfter(':').trim())
      else -> "unknown command: $line"
    }
    // Blocks until the coroutines launched in service scopes, and the ones they launch, finish, so
    // anything an export writes exists when run returns.
    project.waitForServiceScopes()
    return result
  }

  private fun detect(title: String): String {
    val changeSet = ChangeSet(title, null, System.currentTimeMillis(), emptyList())
    // The change set is empty and named by the title; detectors are asked in order and the first
    // non-null kind wins.
    val kind = VcsKindDetectorEP.EP_NAME.extensionList.firstNotNullOfOrNull { it.detectKind(changeSet) }
    return "$title: ${kind ?: "no kind"}"
  }

  private fun commit(message: String): String {
    git("add", "-A", "--", ".", ":(exclude).idea") ?: return "git add failed"
    // Read before committing, so before revisions point at the parent commit; in a repository
    // without commits it is null and every entry gets no before revision.
    val head = git("rev-parse", "--verify", "-q", "HEAD")?.trim()
    // Entries are tab-separated; a rename reads like "R100\told.txt\tmoved.txt", so fields[1] is
    // the old path and fields.last() the new one, which makes Change.type MOVED.
    val changes = git("diff", "--cached", "--name-status", "-M")!!.lines().filter { it.isNotBlank() }.map { entry ->
      val fields = entry.split('\t')
      val before = if (fields[0] == "A" || head == null) null
      else GitContentRevision.createRevision(FilePath(File(root, fields[1]).path), head, project)
      val after = if (fields[0] == "D") null else ContentRevision(FilePath(File(root, fields.last()).path))
      Change(before, after)
    }
    // Runs only after the staged diff is read, because once committed the index matches HEAD and
    // diff --cached would list nothing.
    git("commit", "-q", "-m", message) ?: return "git commit failed"
    val panel = CheckinProjectPanel(project, changes, message)
    // Each factory's handler is told of success with the staged changes and the message.
    ExtensionPointName<CheckinHandlerFactory>("com.intellij.checkinHandlerFactory").extensionList
      .forEach { it.createHandler(panel, CommitContext()).checkinSuccessful() }
    return "committed ${changes.size} changes"
  }

  private fun operation(title: String, gitArguments: String): String {
    // The whole tree is snapshot before and after git runs; every path whose bytes differ becomes
    // a ContentChange holding its earlier bytes, null for a file git created.
    val before = contents()
    // Empty pieces are dropped so repeated spaces do not pass empty arguments to git.
    git(*gitArguments.split(' ').filter { it.isNotEmpty() }.toTypedArray()) ?: return "git $gitArguments failed"
    val after = contents()
    val changes = (before.keys + after.keys).filter { !before[it].contentEquals(after[it]) }.map { ContentChange(it, before[it]) }
    // Listeners are called synchronously; with no facade no change set is finished, yet the count
    // is still returned.
    LocalHistoryImpl.getInstanceImpl().facade?.finishChangeSet(ChangeSet(title, null, System.currentTimeMillis(), changes))
    return "$title: ${changes.size} files changed"
  }

  /**
   * onEnter keeps the walk out of .git and .idea directories rather than filtering their files
   * afterwards.
   */
  private fun contents(): Map<String, ByteArray> =
    root.walkTopDown().onEnter { it.name != ".git" && it.name != ".idea" }.filter { it.isFile }.associate { it.path to it.readBytes() }

  private fun git(vararg args: String): String? = runGit(root, *args)

  override fun close() = project.dispose()
}

/**
 * The first argument names the work tree, defaulting to the current directory; each trimmed
 * non-blank line of standard input is one command whose result is printed.
 */
fun main(args: Array<String>) {
  ExampleHost(args.firstOrNull() ?: ".").use { host ->
    generateSequence(::readLine).map { it.trim() }.filter { it.isNotEmpty() }.forEach { println(host.run(it)) }
  }
}
