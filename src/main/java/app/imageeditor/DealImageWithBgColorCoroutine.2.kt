package app.imageeditor

import app.coroutines.AppDispatchers
import app.coroutines.withContext
import io.flutter.plugin.common.MethodChannel

internal suspend fun ImageEditorHandler.dealImageWithBgColor(
    imageData: ByteArray?,
    colorStart: String,
    colorEnd: String,
    result: MethodChannel.Result
) {
    // Decoding and PNG encoding run off the main thread.
    val ret = withContext(AppDispatchers.io()) {
        dealImageData(imageData, colorStart, colorEnd)
    }
    // Flutter requires MethodChannel.Result to be answered on the main thread.
    withContext(AppDispatchers.main()) {
        result.success(ret)
    }

}
