/*
 * Adapts the SDK's AIResult callback interface to lambda properties: each SDK event calls its
 * matching lambda with the value unchanged, and any lambda not yet assigned is a no-op.
 */
package app.ai.portrait

import us.renbenix.aisdk.components.data.AIError
import us.renbenix.aisdk.components.data.AIResult
import us.renbenix.aisdk.components.param.AICallBack

/**
 * Forwards AI SDK callbacks to replaceable lambdas.
 */
class RetouchCallback : AICallBack<AIResult> {
    /**
     * Reassignable, so set it before the SDK reports; a null result is passed through.
     */
    var succeedCallback: (AIResult?) -> Unit = {}
    /**
     * The default lambda silently ignores failures.
     */
    var failCallback: (AIError?) -> Unit = {}
    private var progressCallback: (Float) -> Unit = {}
    private var cancelCallback: (Boolean) -> Unit = {}

    override fun onSucceed(result: AIResult?) {
        succeedCallback(result)
    }

    override fun onCanceled(canceled: Boolean) {
        cancelCallback(canceled)
    }

    override fun onFailed(error: AIError?) {
        failCallback(error)
    }

    override fun onProgressChanged(progress: Float) {
        progressCallback(progress)
    }
}
