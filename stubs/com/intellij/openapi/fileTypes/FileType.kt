// Stand-in for the IDE's file types: one type per file extension.
package com.intellij.openapi.fileTypes

import com.intellij.openapi.vfs.VirtualFile

data class FileType(val name: String)

class FileTypeManager {
  fun getFileTypeByFile(file: VirtualFile): FileType = getFileTypeByFileName(file.name)

  fun getFileTypeByFileName(fileName: String): FileType =
    FileType(fileName.substringAfterLast('.', "").uppercase().ifEmpty { "PLAIN_TEXT" })

  companion object {
    private val instance = FileTypeManager()
    @JvmStatic fun getInstance(): FileTypeManager = instance
  }
}
