/*
 * Runs deep retouching in two steps: the handler computes the output bytes on the IO dispatcher,
 * then it replies through the handler on the main dispatcher.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//深度修图
internal suspend fun deepRetouchCoroutine(imageBytes: ByteArray?, handler: ImageEditorHandler, retouchLevel: Double?, retouchMode: Int?, result: MethodChannel.Result) {
    val dstByte = withContext(Dispatchers.IO){
        handler.deepRetouchDstByte(imageBytes, retouchLevel, retouchMode)
    }
    // Switch back to Main because Flutter expects channel replies on the platform main thread.
    withContext(Dispatchers.Main){
        handler.deepRetouchResult(result, dstByte)
    }
}
