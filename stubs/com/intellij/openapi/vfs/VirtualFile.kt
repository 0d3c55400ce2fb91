// Stand-in for the IDE's virtual files: a local file by its path, read as UTF-8.
package com.intellij.openapi.vfs

import com.intellij.openapi.editor.Document
import java.io.File
import java.nio.charset.Charset

data class VirtualFile(val path: String) {
  val name: String get() = File(path).name
  val charset: Charset get() = Charsets.UTF_8
}

class LocalFileSystem {
  fun findFileByPath(path: String): VirtualFile? = if (File(path).isFile) VirtualFile(path) else null

  companion object {
    private val instance = LocalFileSystem()
    @JvmStatic fun getInstance(): LocalFileSystem = instance
  }
}

/** The document holds the file's current text, or there is none when the file is gone. */
fun VirtualFile.findDocument(): Document? =
  File(path).takeIf { it.isFile }?.let { Document(it.readText(charset)) }
