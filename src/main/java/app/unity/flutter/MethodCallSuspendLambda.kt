package app.unity.flutter

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片解码+存储的协程挂起Lambda（IO线程）
 */
suspend fun methodCallSuspendLambda(
    imageBytes: ByteArray,
    self: FlutterUnityView,
    startTime: Ref.LongRef,
    timeStamp: Ref.LongRef
) = withContext(Dispatchers.IO) { saveRawImageLambda(imageBytes, self, startTime, timeStamp) }
