/*
 * Decodes the image bytes into a bitmap on the IO dispatcher and wraps it as an AIImage. It then
 * picks a portrait matting mode from the type string and starts asynchronous matting. Its
 * callback's success and failure handlers both hold the same Flutter result, so whichever one
 * fires answers the call. When no bytes are given, the call is answered with null instead.
 */
package app.imageeditor

import android.graphics.BitmapFactory
import app.ai.portrait.PortraitMatter
import app.ai.portrait.RetouchCallback
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import us.renbenix.aisdk.components.data.AIData
import us.renbenix.aisdk.components.data.AIImage

/**
 * ImageEditorHandler - 人像模型启动
 */
internal suspend fun aiMattingLauncher(
    imageBytes: ByteArray?,
    type: String?,
    imageEditorHandler: ImageEditorHandler,
    result: MethodChannel.Result
) {
    withContext(Dispatchers.IO) {
        if (imageBytes != null) {
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            val image = AIImage(AIData(bitmap))
            // Defaults to main, so a null or unrecognised type such as "body" still runs main
            // matting.
            var matterTypes = PortraitMatter.MatterType.main
            if (type == "head") {
                matterTypes = PortraitMatter.MatterType.head
            } else if (type == "main") {
                matterTypes = PortraitMatter.MatterType.main
            } else if (type == "mutually") {
                matterTypes = PortraitMatter.MatterType.mutually
            }
            val callback = RetouchCallback()
            callback.succeedCallback = MattingSuccessListener(image, imageEditorHandler, result)
            callback.failCallback = MattingErrorCallback(imageEditorHandler, result)
            PortraitMatter.matteAsync(imageEditorHandler.getAppContext(), image, matterTypes, callback)
        } else {
            // The reply is posted to the UI thread because this block runs on an IO thread.
            imageEditorHandler.activity?.runOnUiThread {
                result.success(null)
            }
        }
    }
}
