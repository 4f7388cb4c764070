/*
 * Turns a (path, success) callback into a coroutine result by resuming the waiting continuation
 * with a RequestFinalResult.
 */
package app.unity.flutter

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class PathResultCallback constructor(private val continuation: CancellableContinuation<RequestFinalResult>) : (String, Boolean) -> Unit {
    override fun invoke(path: String, success: Boolean) {
        onPathResult(path, success)
    }

    fun onPathResult(path: String, success: Boolean) {
        // Resuming the same continuation a second time throws IllegalStateException.
        continuation.resume(RequestFinalResult(path, success))
    }
}
