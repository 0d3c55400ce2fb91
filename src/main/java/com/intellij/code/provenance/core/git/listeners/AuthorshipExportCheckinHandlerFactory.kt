/*
 * After a successful commit, and only when provenance and authorship export on commit are both
 * enabled, this works out per-file authorship for the committed changes and passes it to
 * statistics logging and to every registered export extension. The factory makes one handler per
 * commit panel. The handler's checkinSuccessful copies what it needs from the panel, then starts
 * the work on an IO coroutine. processCommitAuthorship walks the changes, counting deleted lines
 * and file types, and compares each file's before-revision text with the text read back from the
 * VCS through getCommittedContent.
 */
package com.intellij.code.provenance.core.git.listeners

import com.intellij.code.provenance.AuthorshipExportHandler
import com.intellij.code.provenance.ProvenanceStatisticsLogger
import com.intellij.code.provenance.core.ProvenanceRegistry
import com.intellij.code.provenance.core.blame.LineEditPaceProvider
import com.intellij.code.provenance.core.blame.SourceAuthorshipProvider
import com.intellij.code.provenance.core.events.utils.retrieveContent
import com.intellij.code.provenance.core.git.ProvenanceGitRegistry
import com.intellij.code.provenance.info.ProvenanceStatisticsInfo
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.vcsUtil.VcsUtil
import git4idea.GitContentRevision
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AuthorshipExportCheckinHandlerFactory : CheckinHandlerFactory() {

    override fun createHandler(
        panel: CheckinProjectPanel,
        commitContext: CommitContext
    ): CheckinHandler = AuthorshipExportCheckinHandler(panel)

    /**
     * DumbAware lets the platform run this handler while indexes are still being built.
     */
    private class AuthorshipExportCheckinHandler(private val panel: CheckinProjectPanel) : CheckinHandler(), DumbAware {

        override fun checkinSuccessful() {
            if (!ProvenanceRegistry.isProvenanceEnabled() || !ProvenanceGitRegistry.isAuthorshipExportOnCommitEnabled())
                return

            val project = panel.project
            val changes = panel.selectedChanges
            val commitMessage = panel.commitMessage
            // The timestamp is taken here, before the launch, so it marks the commit and not the
            // moment the background job happens to run.
            val ts = System.currentTimeMillis()

            // The panel's values are read on the calling thread, and the coroutine works only on
            // those copies.
            AuthorshipExportListener.getInstance(project).scope.launch(Dispatchers.IO) {
                processCommitAuthorship(project, changes, commitMessage, ts)
            }
        }

        private suspend fun processCommitAuthorship(
            project: Project, changes: Collection<Change>, commitMessage: String, ts: Long
        ) {
            val authorshipProvider = SourceAuthorshipProvider.getInstance(project)
            // Counts only net shrinkage per file, so a file with 3 lines removed and 5 added adds
            // nothing.
            var totalDeleted = 0
            val fileTypesWithCount = mutableMapOf<FileType, Int>()

            val authorshipInfos = changes.mapNotNull { change ->
                if (change.type == Change.Type.MOVED) return@mapNotNull null
                if (change.type == Change.Type.DELETED) {
                    // every line of a tracked deleted file counts as deleted
                    val beforeRev = change.beforeRevision ?: return@mapNotNull null
                    val path = beforeRev.file.path
                    if (!authorshipProvider.tracksAuthorship(path)) return@mapNotNull null
                    val content = beforeRev.content ?: return@mapNotNull null
                    // lines() keeps a trailing empty element, so a file holding "a\nb\n" counts as
                    // 3 lines.
                    totalDeleted += content.lines().size
                    val deletedFileType = FileTypeManager.getInstance().getFileTypeByFileName(beforeRev.file.name)
                    fileTypesWithCount[deletedFileType] = fileTypesWithCount.getOrDefault(deletedFileType, 0) + 1
                    return@mapNotNull null
                }
                // Any other change that has no virtual file is dropped without being counted.
                val file = change.virtualFile ?: return@mapNotNull null

                if (!authorshipProvider.tracksAuthorship(file)) return@mapNotNull null

                // A new file has no before revision, so previous is empty and counts as one line;
                // such a file never adds to totalDeleted.
                val previous = change.beforeRevision?.retrieveContent(file) ?: ""
                val committed = getCommittedContent(project, file) ?: return@mapNotNull null
                val previousLines = previous.lines().size
                val committedLines = committed.lines().size
                // For example, 12 previous lines and 9 committed lines add 3 to totalDeleted.
                if (previousLines > committedLines)
                    totalDeleted += previousLines - committedLines

                val authorship = authorshipProvider.computeAuthorshipInfo(
                    previous, committed, file
                )

                val fileType = FileTypeManager.getInstance().getFileTypeByFile(file)
                // The file type is counted even when the authorship turns out empty, so
                // fileTypesWithCount can include files that are missing from authorshipInfos.
                fileTypesWithCount[fileType] = fileTypesWithCount.getOrDefault(fileType, 0) + 1
                if (authorship.lines.isEmpty()) null else authorship
            }
            // A commit with only deletions still goes on, logging statistics and calling the
            // exporters with an empty list.
            if (authorshipInfos.isEmpty() && totalDeleted == 0) return

            val lineEditPaceInfo = LineEditPaceProvider.getInstance(project)
            // Each non-empty authorship result is paired with the line edit pace of its file.
            val statisticsList = authorshipInfos.map {
                ProvenanceStatisticsInfo(it, lineEditPaceInfo.computeLineEditPace(it.virtualFile))
            }
            ProvenanceStatisticsLogger.logAuthorshipStatistics(project, statisticsList, TriggerType.COMMIT.triggerName, fileTypesWithCount, totalDeleted)

            // Every extension receives the same commit message, timestamp and list.
            AuthorshipExportHandler.EP_NAME.extensionList.forEach {
                it.exportAuthorship(project, commitMessage, 0, ts, authorshipInfos)
            }
        }

        // Loads the file's current VCS revision as a Git content revision. It returns null when
        // there is no VCS, no diff provider or no revision, and also when any exception is thrown,
        // which is logged; the caller then skips the file.
        private fun getCommittedContent(project: Project, file: VirtualFile): CharSequence? {
            return try {
                val vcs = ProjectLevelVcsManager.getInstance(project).getVcsFor(file)
                val committedRev = vcs?.diffProvider?.getCurrentRevision(file) ?: return null
                val filePath = VcsUtil.getFilePath(file)
                val contentRev = GitContentRevision.createRevision(filePath, committedRev, project)
                contentRev.retrieveContent(file)
            } catch (e: Exception) {
                LOG.warn("Failed to get committed content for file ${file.path}", e)
                null
            }
        }
    }

    companion object {
        private val LOG = logger<AuthorshipExportCheckinHandlerFactory>()
    }
}
