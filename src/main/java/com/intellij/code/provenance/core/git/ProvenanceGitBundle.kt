/*
 * Resolves localized message text for the Git provenance code from one resource bundle, formatting
 * each key with the given parameters.
 */
package com.intellij.code.provenance.core.git

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Shared by the DynamicBundle constructor and the PropertyKey check on message keys.
 */
@NonNls
private const val BUNDLE = "messages.ProvenanceGitBundle"

object ProvenanceGitBundle : DynamicBundle(BUNDLE) {
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    getMessage(key, *params)
}
