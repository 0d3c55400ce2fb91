// Stand-in for the IDE's extension points: the extensions are new instances of the classes that
// the META-INF/plugin.xml files on the classpath register under defaultExtensionNs + "." + tag.
package com.intellij.openapi.extensions

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class ExtensionPointName<T : Any>(val name: String) {
  val extensionList: List<T>
    get() {
      val loader = ExtensionPointName::class.java.classLoader
      return loader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
        val document = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        val blocks = document.getElementsByTagName("extensions")
        (0 until blocks.length).map { blocks.item(it) as Element }.flatMap { block ->
          val children = block.childNodes
          (0 until children.length).map { children.item(it) }.filterIsInstance<Element>()
            .filter { block.getAttribute("defaultExtensionNs") + "." + it.tagName == name }
            .map { extension ->
              val constructor = Class.forName(extension.getAttribute("implementation"), true, loader).getDeclaredConstructor()
              constructor.isAccessible = true
              @Suppress("UNCHECKED_CAST")
              constructor.newInstance() as T
            }
        }
      }
    }
}
