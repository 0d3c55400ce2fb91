package com.intellij.code.provenance.core.git.listeners

import com.intellij.history.core.changes.ChangeSet

/**
 * The name takes precedence over the label, and the result is empty when both are null.
 */
fun ChangeSet.getNameOrLabel(): String =
  name ?: label ?: ""
