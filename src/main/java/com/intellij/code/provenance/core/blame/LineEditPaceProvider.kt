package com.intellij.code.provenance.core.blame

import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDocument
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Measures how fast a file's lines are edited: lines changed per minute since the previous
 * measurement of the same file.
 */
@Service(Service.Level.PROJECT)
class LineEditPaceProvider(@Suppress("unused") private val project: Project) {
  // path -> line count and time of the last measurement
  private val measurements = ConcurrentHashMap<String, Pair<Int, Long>>()

  /**
   * Null at a file's first measurement, when it has no document, or when no time has passed.
   */
  suspend fun computeLineEditPace(file: VirtualFile): Double? {
    val lineCount = readAction { file.findDocument() }?.immutableCharSequence?.lines()?.size ?: return null
    val now = System.currentTimeMillis()
    val (previousCount, previousTime) = measurements.put(file.path, lineCount to now) ?: return null
    val minutes = (now - previousTime) / 60_000.0
    return if (minutes > 0) abs(lineCount - previousCount) / minutes else null
  }

  companion object {
    fun getInstance(project: Project): LineEditPaceProvider =
      project.getService(LineEditPaceProvider::class.java)
  }
}
