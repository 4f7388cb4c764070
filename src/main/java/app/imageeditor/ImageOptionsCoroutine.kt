package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Decodes the image off the main thread, then replies to Flutter on the main thread.
suspend fun imageOptionsCoroutine(path:String?, result: MethodChannel.Result) {
    // Null when the path is null or the file cannot be decoded.
    val imageOptions = withContext(Dispatchers.IO) {
        imageSizeFromFileCoroutine(path)
    }
    // Flutter expects replies on the main thread.
    withContext(Dispatchers.Main) {
        imageOptionsReplyCoroutine(result, imageOptions)
    }
}
