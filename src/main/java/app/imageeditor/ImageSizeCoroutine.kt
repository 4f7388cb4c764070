/*
 * Reads an image's size from raw bytes on the IO dispatcher, then hands it to the reply helper on
 * the main dispatcher.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun imageSizeCoroutine(bytes: ByteArray, result: MethodChannel.Result) {
    val imageSize = withContext(Dispatchers.IO) {
        imageSizeFromBytesCoroutine(bytes)
    }
    withContext(Dispatchers.Main) {
        imageSizeReplyCoroutine(result, imageSize)
    }
}
