// Stand-in for the IDE's read action: the stand-in has no write lock, so the block just runs.
package com.intellij.openapi.application

suspend fun <T> readAction(action: () -> T): T = action()
