/*
 * Corrects image orientation by decoding and rotating on the IO dispatcher, then answering the
 * channel on the main dispatcher.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//矫正图像方向
internal suspend fun fixImageOrientationCoroutine(data:ByteArray?,handler:ImageEditorHandler,result: MethodChannel.Result) {
    val byte = withContext(Dispatchers.IO){
        fixOrientationDecodeCoroutine(data,handler)
    }
    // The bytes may be null here, and they are still sent.
    withContext(Dispatchers.Main){
        fixOrientationResultCoroutine(result,byte)
    }
}
