package app.imageeditor

import app.coroutines.AppDispatchers
import io.flutter.plugin.common.MethodChannel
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
    // Decoding and blending run off the main thread; a null result means missing or undecodable
    // input.
    val resultBytes = withContext(AppDispatchers.io) {
        decodeAndBlendCoroutine(sourceBytes, blendBytes, handler)
    }
    // Flutter expects the reply on the main thread.
    withContext(AppDispatchers.main) {
        saveImageResultCoroutine(result, resultBytes)
    }
}
