// Stand-in for the IDE's Disposable: something released by Disposer.dispose.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
