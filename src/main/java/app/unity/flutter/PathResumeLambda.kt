package app.unity.flutter

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Resumes the waiting coroutine with the path and flag delivered by the callback.
internal class PathResumeLambda(private val c: CancellableContinuation<RequestFinalResult>) :
    ((String, Boolean) -> Unit) {
    override fun invoke(path: String, isSaved: Boolean) {
        // Resuming the same continuation twice throws, so this callback must fire only once.
        c.resume(RequestFinalResult(path, isSaved))
    }
}
