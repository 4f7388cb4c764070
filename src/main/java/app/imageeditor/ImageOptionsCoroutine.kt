package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Decodes the image off the main thread, then replies to Flutter on the main thread.
suspend fun ImageOptionsCoroutine(path:String?, result: MethodChannel.Result) {
    // Null when the path is null or the file cannot be decoded.
    var imageOptions = withContext(Dispatchers.IO) {
        ImageSizeFromFileCoroutine(path)
    }
    // Flutter expects replies on the main thread.
    withContext(Dispatchers.Main) {
        ImageOptionsReplyCoroutine(result, imageOptions)
    }
}
