/*
 * Serves as the matting failure function. When it is invoked, it logs the error code and
 * description locally and to Bugly. It then answers the Flutter result with null on the activity's
 * UI thread. A null error skips only the logging.
 */
package app.imageeditor

import com.tencent.bugly.crashreport.BuglyLog
import aldaZa.AppLog
import io.flutter.plugin.common.MethodChannel
import us.renbenix.aisdk.components.data.AIError

/**
 * ImageEditorHandler - 人像模型错误回调
 */
internal class MattingErrorCallback(
    private val imageEditorHandler: ImageEditorHandler,
    private val result: MethodChannel.Result,
) : (AIError?) -> Unit {
    override fun invoke(error: AIError?) {
        onMattingError(error)
    }

    /**
     * 错误回调
     */
    fun onMattingError(e: AIError?) {
        if (e != null) {
            AppLog.log("deepVersion error code " + e.code + " " + e.desc)
            BuglyLog.e("DeepVision", "DeepVision->idMattingError:" + e.code + ", " + e.desc)
        }
        imageEditorHandler.activity?.runOnUiThread {
            replySuccessNull(result)
        }
    }

    private fun replySuccessNull(result: MethodChannel.Result) {
        result.success(null)
    }
}
