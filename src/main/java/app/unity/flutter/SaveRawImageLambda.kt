/*
 * Reads an image's pixel size without decoding its pixels, stores that size with a model name from
 * FlutterUnityView.encodeBytesFor in EditParams.MakeupParams, then hands the bounds to
 * originalImageCoroutine on the main dispatcher.
 */
package app.unity.flutter

import android.graphics.BitmapFactory
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import aldaZa.AppLog

/**
 * 存储原始图片的字节（IO线程）
 */
suspend fun saveRawImageLambda(
    imageBytes: ByteArray,
    self: FlutterUnityView,
    startTime: Ref.LongRef,
    timeStamp: Ref.LongRef
) {
    AppLog.log("SetImage", "开始存储原图->id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    val start = System.currentTimeMillis()
    val options = BitmapFactory.Options().apply {
        // Header-only parse: decodeByteArray returns null but fills outWidth and outHeight.
        inJustDecodeBounds = true
    }
    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
    val modelName = FlutterUnityView.encodeBytesFor(self, imageBytes)
    EditParams.MakeupParams.run {
        // Width and height are both -1 when the bytes cannot be decoded.
        width = options.outWidth
        height = options.outHeight
        this.modelName = modelName
    }
    AppLog.log("SetImage", "存储原图成功->id:${Thread.currentThread().id},name:${Thread.currentThread().name}" +
            "耗时 ${System.currentTimeMillis() - start}ms")
    // Runs on the main thread once the IO work finishes.
    withContext(Dispatchers.Main) { originalImageCoroutine(startTime, options, timeStamp) }
}
