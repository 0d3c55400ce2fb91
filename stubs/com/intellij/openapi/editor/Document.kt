// Stand-in for the IDE's document: the text of a file.
package com.intellij.openapi.editor

class Document(val immutableCharSequence: CharSequence)
