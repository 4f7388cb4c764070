/*
 * Callback that resumes the waiting coroutine with a RequestFinalResult built from the delivered
 * path and saved flag.
 */
package app.unity.flutter

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class PathResumeLambdaAlt(private val c: CancellableContinuation<RequestFinalResult>) :
    ((String, Boolean) -> Unit) {
    override fun invoke(path: String, isSaved: Boolean) {
        c.resume(RequestFinalResult(path, isSaved))
    }
}
