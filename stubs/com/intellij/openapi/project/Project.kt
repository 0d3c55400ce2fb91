// Stand-in for the IDE's project: a base path and its services, each created once with a
// coroutine scope of its own.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking

interface DumbAware

class Project(val basePath: String?) : Disposable {
  private val services = LinkedHashMap<Class<*>, Any>()
  private val scopes = mutableListOf<CoroutineScope>()

  @Synchronized
  fun <T> getService(serviceClass: Class<T>): T =
    serviceClass.cast(services[serviceClass] ?: createService(serviceClass).also { services[serviceClass] = it })

  private fun createService(serviceClass: Class<*>): Any {
    val constructors = serviceClass.declaredConstructors.onEach { it.isAccessible = true }
    constructors.find { it.parameterTypes.contentEquals(arrayOf(Project::class.java, CoroutineScope::class.java)) }?.let {
      val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
      scopes += scope
      return it.newInstance(this, scope)
    }
    return constructors.first { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }.newInstance(this)
  }

  /** Waits until the coroutines launched in the services' scopes, and those they launch, are done. */
  fun waitForServiceScopes() = runBlocking {
    while (true) {
      val jobs = synchronized(this@Project) { scopes.toList() }.flatMap { it.coroutineContext.job.children.toList() }
      if (jobs.isEmpty()) break
      jobs.joinAll()
    }
  }

  override fun dispose() {
    val disposables = synchronized(this) { scopes.forEach { it.cancel() }; services.values.filterIsInstance<Disposable>() }
    disposables.forEach(Disposer::dispose)
  }
}
