/*
 * Decodes and blends two images on the IO dispatcher, then answers the Flutter call on Main with
 * the resulting bytes.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协程编排：后台线程解码合成后切回主线程回调 Flutter。
 */
internal suspend fun dealImageNoColorCoroutine(
    sourceBytes: ByteArray?,
    blendBytes: ByteArray?,
    handler: ImageEditorHandler,
    result: MethodChannel.Result,
) {
    val resultBytes = withContext(Dispatchers.IO) {
        decodeAndBlendCoroutine(sourceBytes, blendBytes, handler)
    }
    // A null from the blend step is still sent as a success value.
    withContext(Dispatchers.Main) {
        saveImageResultCoroutine(result, resultBytes)
    }
}
