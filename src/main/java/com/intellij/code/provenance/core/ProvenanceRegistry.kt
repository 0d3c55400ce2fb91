package com.intellij.code.provenance.core

import com.intellij.openapi.util.registry.Registry

/**
 * The main switch of provenance; it defaults to true.
 */
object ProvenanceRegistry {
  fun isProvenanceEnabled(): Boolean =
    Registry.`is`("code.provenance.enabled", true)
}
