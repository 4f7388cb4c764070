/*
 * Runs once Unity has finished setting an image. It logs how long that took, measured from
 * startTime. If sourceKey matches the view's current image source, it answers the channel at once.
 * Otherwise it launches a coroutine on the view's styleHost scope. That coroutine calls
 * createMaskImage on the dispatcher from Dispatchers.oOooOęoOooOၑę(), then hands its string and
 * the two Ref holders to applyMaskImage on Dispatchers.Main, along with the MethodChannel result.
 */
package app.unity.flutter

import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import aldaZa.AppLog

internal class ImageSetCallback(
    private val startTime: Ref.LongRef,
    private val sourceKey: String,
    private val flutterView: FlutterUnityView,
    private val result: MethodChannel.Result,
    private val bytes: ByteArray,
    private val maskBytes: ByteArray,
    private val mode: Int?,
    private val label: String,
    private val cacheKey: String
) : () -> Unit {
    /**
     * Lets the instance be passed wherever a plain () -> Unit callback is expected; calling it
     * just runs onImageSet.
     */
    override fun invoke() {
        onImageSet()
    }

    fun onImageSet() {
        val endTime: Long = System.currentTimeMillis()
        val costTime: Long = endTime - startTime.element
        AppLog.log("SetImage", "Unity设置图片成功 耗时${costTime} ms")
        // A match means no mask is needed, so the channel gets true and no coroutine is started.
        if (sourceKey == FlutterUnityView.currentImageSource(flutterView)) {
            AppLog.log("SetImage", "不需要抠图")
            AppLog.log("SetImage", "图片源设置成功")
            result.success(true)
            return
        }
        flutterView.styleHost().launch {
            AppLog.log("SetImage", "设置抠图蒙版->id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
            // shared between the background step and the main-thread step
            val charOffsetToMask1: Ref.ObjectRef<Any?> = Ref.ObjectRef<Any?>()
            var charOffsetToMask2: Ref.ObjectRef<Any?> = Ref.ObjectRef<Any?>()
            val match: String? = withContext(Dispatchers.oOooOęoOooOၑę()) {
                createMaskImage(
                    bytes,
                    charOffsetToMask1,
                    charOffsetToMask2,
                    flutterView,
                    maskBytes
                )
            }
            // This step starts only after the withContext above returns, so anything
            // createMaskImage stored in the Ref holders is already set when applyMaskImage reads
            // it.
            withContext(Dispatchers.Main) {
                applyMaskImage(
                    charOffsetToMask1,
                    charOffsetToMask2,
                    flutterView,
                    sourceKey,
                    match,
                    mode,
                    label,
                    cacheKey,
                    result
                )
            }
        }
    }
}
