package com.pridalio.android.gamebase.base.coroutine

import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Starts the SDK's suspend work from callback code, and keeps the names of the work that has not
 * finished yet; a new initialize resets that record.
 */
object GamebaseStateHelper {
    private val running = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    @JvmStatic
    fun reset() {
        running.clear()
    }

    /**
     * Runs the block until its first suspension on the calling thread; it goes on wherever the
     * awaited callback resumes it. A failure is logged under the given name.
     */
    fun launch(name: String, block: suspend () -> Unit) {
        running.add(name)
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result ->
            running.remove(name)
            result.exceptionOrNull()?.let { Logger.e("GamebaseStateHelper", "$name failed", it) }
        })
    }
}
