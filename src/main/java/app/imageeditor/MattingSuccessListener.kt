/*
 * Turns the outcome of an AI image call into the reply for a Flutter method call. When the
 * listener is invoked with a non-null AIResult and a bitmap can be built from it, the bitmap's PNG
 * bytes are posted to the UI thread as the success value; in every other case success(null) is
 * posted.
 */
package app.imageeditor

import android.graphics.Bitmap
import android.util.Log
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import us.renbenix.aisdk.components.data.AIImage
import us.renbenix.aisdk.components.data.AIResult
import us.renbenix.aisdk.tools.AIToolDemo

/** Sends the bitmap built from an AI result as PNG bytes to the Flutter result on the UI thread. */
class MattingSuccessListener(
    private val image: AIImage,
    private val handler: ImageEditorHandler,
    private val methodResult: MethodChannel.Result
) : (AIResult?) -> Unit {
    override fun invoke(res: AIResult?) {
        /** Callback method after the image algorithm processing. */
        if (res != null) {
            val demo = AIToolDemo()
            val segmentBmp: Bitmap? = demo.getBitmap(image, res.image, true)
            Log.d("AiSDK", "bitmap: $segmentBmp")

            if (segmentBmp != null) {
                val stream = ByteArrayOutputStream()
                // PNG is lossless, so compress ignores the quality value 100, and the whole
                // encoded image is held in memory.
                segmentBmp.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val imageData = stream.toByteArray()

                // The reply is posted only when handler.activity is non-null; otherwise this
                // listener makes no call on methodResult.
                handler.activity?.runOnUiThread(
                    Runnable { methodResult.success(imageData) }
                )
            } else {
                handler.activity?.runOnUiThread(
                    Runnable { methodResult.success(null) }
                )
            }
        } else {
            handler.activity?.runOnUiThread(
                Runnable { methodResult.success(null) }
            )
        }

    }
}
