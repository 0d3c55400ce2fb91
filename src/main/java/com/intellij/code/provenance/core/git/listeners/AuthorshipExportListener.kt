/*
 * Exports authorship data when Local History records a rollback, shelve, stash, apply-patch,
 * unshelve or unstash that the registry enables. The project service registers a listener on the
 * Local History facade when it is built. The listener classifies each finished change set by its
 * name and starts a handling job on the IO dispatcher, cancelling the job it started before.
 * Handling compares each tracked file's old content from the change with its current document
 * content. It then logs statistics and passes the computed authorship infos to every export
 * handler extension.
 */
package com.intellij.code.provenance.core.git.listeners

import com.intellij.code.provenance.AuthorshipExportHandler
import com.intellij.code.provenance.ProvenanceStatisticsLogger
import com.intellij.code.provenance.core.ProvenanceRegistry
import com.intellij.code.provenance.core.blame.LineEditPaceProvider
import com.intellij.code.provenance.core.blame.SourceAuthorshipProvider
import com.intellij.code.provenance.core.events.utils.findSourceFile
import com.intellij.code.provenance.core.events.utils.decodeOldContent
import com.intellij.code.provenance.core.git.ProvenanceGitRegistry
import com.intellij.code.provenance.info.ProvenanceStatisticsInfo
import com.intellij.history.core.LocalHistoryFacade
import com.intellij.history.core.changes.ChangeSet
import com.intellij.history.core.changes.ContentChange
import com.intellij.history.integration.LocalHistoryImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.VcsBundle
import com.intellij.openapi.vfs.findDocument
import git4idea.i18n.GitBundle
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class AuthorshipExportListener(private val project: Project, val scope: CoroutineScope) : Disposable {
    /**
     * If the facade is null, the init block registers nothing, so this service never reacts to any
     * change set.
     */
    private val localHistoryFacade = LocalHistoryImpl.getInstanceImpl().facade

    /**
     * isRollback tells handleChangeEvent to swap old and new contents when computing authorship
     * and deleted lines.
     */
    internal data class EventInfo(
        val triggerType: TriggerType,
        val isRollback: Boolean
    )

    private val historyListener = object : LocalHistoryFacade.Listener {
        /**
         * Holds the newest launched job; getAndSet swaps in the new job and returns the old one
         * atomically, so only one earlier job gets cancelled.
         */
        private val currentJob = AtomicReference<Job?>(null)

        override fun changeSetFinished(changeSet: ChangeSet) {
            if (!ProvenanceRegistry.isProvenanceEnabled()) return

            // Label-only change sets are dropped before any name matching.
            if (changeSet.isLabelOnly) {
                return
            }
            // Names are compared with bundle messages, so the change set must carry the same
            // localized text. Rollback, shelve and stash map to STASH with the swap on; the other
            // three map to UNSTASH without it. A disabled flag or an unknown name returns without
            // launching anything.
            val eventInfo = when (changeSet.getNameOrLabel()) {
                VcsBundle.message("activity.name.rollback") ->
                    if (ProvenanceGitRegistry.isAuthorshipExportOnRollbackEnabled()) EventInfo(TriggerType.STASH, true) else return
                VcsBundle.message("activity.name.shelve") ->
                    if (ProvenanceGitRegistry.isAuthorshipExportOnShelveEnabled()) EventInfo(TriggerType.STASH, true) else return
                GitBundle.message("activity.name.stash") ->
                    if (ProvenanceGitRegistry.isAuthorshipExportOnStashEnabled()) EventInfo(TriggerType.STASH, true) else return
                VcsBundle.message("activity.name.apply.patch") ->
                    if (ProvenanceGitRegistry.isAuthorshipExportOnApplyPatchEnabled()) EventInfo(TriggerType.UNSTASH, false) else return
                VcsBundle.message("activity.name.unshelve") ->
                    if (ProvenanceGitRegistry.isAuthorshipExportOnUnshelveEnabled()) EventInfo(TriggerType.UNSTASH, false) else return
                GitBundle.message("activity.name.unstash") ->
                    if (ProvenanceGitRegistry.isAuthorshipExportOnUnstashEnabled()) EventInfo(TriggerType.UNSTASH, false) else return
                else -> return
            }
            // Cancelling only stops the earlier handleChangeEvent at its next suspension point,
            // such as a readAction.
            currentJob.getAndSet(scope.launch(Dispatchers.IO) {
                handleChangeEvent(changeSet, eventInfo.isRollback, eventInfo.triggerType)
            })?.cancel()
        }
    }

    init {
        // Passing this as the parent disposable ties the listener's lifetime to this service.
        localHistoryFacade?.addListener(historyListener, this)
    }

    internal suspend fun handleChangeEvent(changeSet: ChangeSet, isRollbackEvent: Boolean, triggerType: TriggerType) {
        val authorshipProvider = SourceAuthorshipProvider.getInstance(project)
        val lineEditPaceProvider = LineEditPaceProvider.getInstance(project)
        var deletedLines = 0
        val fileTypesWithCount = mutableMapOf<FileType, Int>()
        val changedInfos = changeSet.changes.filterIsInstance<ContentChange>()
            .mapNotNull { change ->
                val file = change.findSourceFile(project)
                    ?: return@mapNotNull null

                if (!authorshipProvider.tracksAuthorship(file)) {
                    return@mapNotNull null
                }
                val fileType = FileTypeManager.getInstance().getFileTypeByFile(file)
                // A missing old content becomes empty text, so the whole current file is compared
                // against nothing.
                val oldContent = change.decodeOldContent(file) ?: ""
                // If the file has no document, it is skipped and is not counted in
                // fileTypesWithCount.
                val newContent = readAction { file.findDocument() }?.immutableCharSequence
                    ?: return@mapNotNull null
                // lines() of empty text still gives one line, so an empty side counts as 1.
                val oldContentLines = oldContent.lines().size
                val newContentLines = newContent.lines().size
                // Example: a 3001-line side skips the file; exactly 3000 lines is still processed.
                if (oldContentLines > FILE_MAX_LINES_COUNT || newContentLines > FILE_MAX_LINES_COUNT)
                    return@mapNotNull null
                // The count is taken before the empty-lines filter below, so a file whose info
                // later has no lines still counts here.
                fileTypesWithCount[fileType] = fileTypesWithCount.getOrDefault(fileType, 0) + 1
                // A rollback undoes the change, so old and new contents swap roles
                if (isRollbackEvent) {
                    // Example: rollback with 10 current lines and 7 old lines adds 3 deleted
                    // lines.
                    if (newContentLines > oldContentLines) {
                        deletedLines += newContentLines - oldContentLines
                    }
                    authorshipProvider.computeAuthorshipInfo(newContent, oldContent, file)
                } else {
                    if (oldContentLines > newContentLines) {
                        deletedLines += oldContentLines - newContentLines
                    }
                    authorshipProvider.computeAuthorshipInfo(oldContent, newContent, file)
                }
            }.filter { it.lines.isNotEmpty() }

        // Each remaining info is paired with the edit pace of its file.
        val statistics = changedInfos.map { ProvenanceStatisticsInfo(it, lineEditPaceProvider.computeLineEditPace(it.virtualFile)) }
        ProvenanceStatisticsLogger.logAuthorshipStatistics(project, statistics, triggerType.triggerName, fileTypesWithCount, deletedLines)
        // Every registered handler receives the same filtered list, the change set name and its
        // timestamp.
        AuthorshipExportHandler.EP_NAME.extensionList
            .forEach { e ->
                e.exportAuthorship(project, changeSet.getNameOrLabel(), 0, changeSet.timestamp, changedInfos)
            }
    }

    override fun dispose() {
    }

    companion object {
        /**
         * Applies to the old and the new content alike.
         */
        private const val FILE_MAX_LINES_COUNT = 3000
        fun getInstance(project: Project): AuthorshipExportListener {
            return project.getService(AuthorshipExportListener::class.java)
        }
    }
}

/**
 * Falls back from name to label, then to an empty string, which matches none of the listener's
 * actions.
 */
fun ChangeSet.getNameOrLabel(): String =
  name ?: label ?: ""
