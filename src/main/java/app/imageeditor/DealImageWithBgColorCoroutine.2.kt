package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageEditorHandler.dealImageWithBgColor(
    imageData: ByteArray?,
    colorStart: String,
    colorEnd: String,
    result: MethodChannel.Result
) {
    // Decoding and PNG encoding run off the main thread.
    val ret = withContext(Dispatchers.IO) {
        dealImageData(imageData, colorStart, colorEnd)
    }
    // Flutter requires MethodChannel.Result to be answered on the main thread.
    withContext(Dispatchers.Main) {
        dealImageWithBgColorCoroutine(result, ret)
    }

}
