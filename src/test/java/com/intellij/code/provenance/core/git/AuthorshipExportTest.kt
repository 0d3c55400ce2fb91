/*
 * Drives ExampleHost against a temporary git repository: each test commits its starting files,
 * runs host commands and compares the records appended to .idea/provenance/authorship.log or the
 * lines printed to standard error. Switches are system properties set inside a test and cleared,
 * with the host closed, after it.
 */
package com.intellij.code.provenance.core.git

import com.intellij.code.provenance.DocumentChangesKind
import com.intellij.code.provenance.core.blame.SourceAuthorshipProvider
import com.intellij.code.provenance.core.events.detector.VcsKindDetectorEP
import com.intellij.history.core.changes.ChangeSet
import com.intellij.history.integration.LocalHistoryImpl
import com.intellij.openapi.vfs.VirtualFile
import example.ExampleHost
import git4idea.runGit
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AuthorshipExportTest {
  @TempDir
  lateinit var dir: File
  private lateinit var host: ExampleHost

  /**
   * Commits the files as "init" before the host starts, so HEAD exists and the startup activities
   * run on a committed tree; the host is kept for close.
   */
  private fun open(vararg files: Pair<String, String>): ExampleHost {
    git("init", "-q"); git("config", "user.name", "Test"); git("config", "user.email", "test@example.com")
    files.forEach { (name, text) -> File(dir, name).writeText(text) }
    git("add", "."); git("commit", "-qm", "init")
    return ExampleHost(dir.path).also { host = it }
  }

  private fun git(vararg args: String) = runGit(dir, *args)

  // the export records, without their timestamps
  private fun records() = File(dir, ".idea/provenance/authorship.log").takeIf { it.exists() }?.readText()
    ?.replace(Regex("(?m)^\\d+"), "") ?: ""

  @AfterEach
  fun close() {
    host.close()
    // Registry reads system properties on every call, so a switch left set would leak into the
    // next test.
    System.getProperties().keys.removeIf { it.toString().startsWith("code.provenance") }
  }

  @Test
  fun detection() {
    open()
    // single fails unless exactly one detector is registered.
    val detector = VcsKindDetectorEP.EP_NAME.extensionList.single()
    // Covers a plain name, a name with a prefix, a label with no name, and an unknown name that
    // gives null.
    fun kind(name: String?, label: String? = null) = detector.detectKind(ChangeSet(name, label, 0, emptyList()))
    assertEquals(DocumentChangesKind.VCS, kind("Stash"))
    assertEquals(DocumentChangesKind.VCS, kind("Commit: fix"))
    assertEquals(DocumentChangesKind.VCS, kind(null, "Unshelve"))
    assertNull(kind("Typing"))
  }

  @Test
  fun commitExport() {
    val host = open("a.txt" to "a\nb\nc\n", "gone.txt" to "x\ny\n", "old.txt" to "m\n")
    File(dir, "a.txt").writeText("a\nB\nc\nd\n")
    File(dir, "gone.txt").delete()
    File(dir, "old.txt").renameTo(File(dir, "moved.txt"))
    File(dir, "n.txt").writeText("n\n")
    val err = ByteArrayOutputStream()
    val stderr = System.err
    // The statistics logger prints to standard error, so it is captured around the commit and
    // restored even if run throws.
    System.setErr(PrintStream(err, true))
    try { host.run("commit fix") } finally { System.setErr(stderr) }
    assertEquals("\tfix\t0\n\ta.txt\t2,4\n\tn.txt\t1\n", records())
    // the moved file is not counted, the deleted one counts all its lines
    assertTrue("fileTypes={TXT=3}, deletedLines=3" in err.toString(), err.toString())

    // Each switch is set to false in turn before another change is committed; no record titled
    // "off" may appear.
    for (key in listOf("code.provenance.authorship.export.on.commit.enabled", "code.provenance.enabled")) {
      System.setProperty(key, "false")
      File(dir, "a.txt").appendText("e\n")
      host.run("commit off")
    }
    assertFalse("off" in records())
  }

  @Test
  fun localHistoryExport() {
    val host = open("a.txt" to "a\nb\n")
    // A label-only change set is finished before any edit; the expected records show none written
    // for it.
    LocalHistoryImpl.getInstanceImpl().facade!!.finishChangeSet(ChangeSet(null, "Stash", 0, emptyList()))
    File(dir, "a.txt").writeText("a\nB\nc\n")
    host.run("Stash: stash")
    host.run("Unstash: stash pop")
    System.setProperty("code.provenance.authorship.export.on.stash.enabled", "false")
    host.run("Stash: stash")
    host.run("Typing: stash pop")
    assertEquals("\tStash\t0\n\ta.txt\t2,3\n\tUnstash\t0\n\ta.txt\t2,3\n", records())
  }

  @Test
  fun coreRules() {
    val host = open("a.txt" to "a\n", "big.txt" to "x\n".repeat(3000))
    val provider = SourceAuthorshipProvider.getInstance(host.project)
    assertEquals(listOf(2, 4), provider.computeAuthorshipInfo("a\nb\nc\nd", "a\nX\nd\ne", VirtualFile("$dir/a.txt")).lines)
    // Only the path is checked, so a file that does not exist is still tracked if it lies inside
    // the base path.
    assertTrue(provider.tracksAuthorship("$dir/src/a.kt"))
    assertFalse(provider.tracksAuthorship("${dir.parent}/a.kt"))
    assertFalse(provider.tracksAuthorship("$dir/.idea/a.kt"))

    File(dir, "a.txt").writeText("b\n")
    File(dir, "big.txt").writeText("y\n" + "x\n".repeat(2999))
    host.run("Rollback: stash")
    // Both files changed one line, yet only a.txt appears in the record.
    assertEquals("\tRollback\t0\n\ta.txt\t1\n", records())
  }
}
