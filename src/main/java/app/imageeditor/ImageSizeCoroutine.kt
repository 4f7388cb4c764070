package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ImageSizeCoroutine(bytes: ByteArray, result: MethodChannel.Result) {
    val sizeBytes = withContext(Dispatchers.IO) {
        ImageSizeFromBytesCoroutine(bytes)
    }
    // Sizing runs off the main thread; the channel result is then answered on the main thread.
    withContext(Dispatchers.Main) {
        ImageSizeReplyCoroutine(result, sizeBytes)
    }
}
