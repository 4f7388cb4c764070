package app.unity.flutter

import kotlin.jvm.internal.O0oO0u171O0oO0u199u171_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片解码+存储的协程挂起Lambda（IO线程）
 */
suspend fun methodCallSuspendLambda(
    imageBytes: ByteArray,
    self: FlutterUnityView,
    inSampleSize: O0oO0u171O0oO0u199u171_2,
    bitmap: O0oO0u171O0oO0u199u171_2
) = withContext(Dispatchers.IO) { saveRawImageLambda(imageBytes, self, inSampleSize, bitmap) }
