// Stand-in for the Git integration's message bundle.
package git4idea.i18n

import com.intellij.DynamicBundle

object GitBundle : DynamicBundle("messages.GitBundle") {
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
