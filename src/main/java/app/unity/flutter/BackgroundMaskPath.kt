/*
 * Produces a mask image path and reports the mask's pixel size through two out refs. A supplied
 * mask is only measured and then passed to the view's byte encoder. Without one, the source image
 * is decoded and run through portrait matting, and the resulting bitmap is encoded as JPEG.
 * Returns null when matting yields no image or the bitmap conversion fails.
 */
package app.unity.flutter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.ai.portrait.PortraitMatter
import kotlin.jvm.internal.Ref
import aldaZa.AppLog
import us.renbenix.aisdk.components.data.AIData
import us.renbenix.aisdk.components.data.AIImage
import us.renbenix.aisdk.tools.AIToolDemo

/*
加载蒙版
*/
private fun backgroundMaskPath(
    maskBytes: ByteArray?,
    outWidth: Ref.IntRef,
    outHeight: Ref.IntRef,
    view: FlutterUnityView,
    imgBytes: ByteArray,
): String? {
    val codeSize: Long
    var maskPath: String? = null
    if (maskBytes != null) {
        AppLog.d("SetImage", "不需要抠图")
        AppLog.d("SetImage", "开始解码并存储蒙版数据")
        val timeStart = System.currentTimeMillis()
        val options = BitmapFactory.Options()
        // Reads only the header, so width and height are known without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(maskBytes, 0, maskBytes.size, options)
        outWidth.element = options.outWidth
        outHeight.element = options.outHeight
        maskPath = view.encodeBytesFor(maskBytes)
        codeSize = System.currentTimeMillis() - timeStart
        AppLog.d("SetImage", "解码并存储蒙版数据完成 耗时 ${codeSize}ms")
    } else {
        AppLog.d("SetImage", "需要抠图")
        AppLog.d("SetImage", "开始Ai抠图")
        var bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.size)
        val aiDta = AIData(bitmap)
        val aiImage = AIImage(aiDta)
        val aiRsl = PortraitMatter.matte(view.context(), bitmap, PortraitMatter.MatterType.main)
        // A missing matting result or image returns null here, before either ref is written.
        val image: AIImage = aiRsl?.result?.image ?: return null
        val aiTools = AIToolDemo()
        val aiBitmap = aiTools.getBitmap(aiImage, image, true) ?: return null

        bitmap = aiBitmap

        outWidth.element = bitmap.width
        outHeight.element = bitmap.height

        maskPath = view.encodeBitmapFor(bitmap, Bitmap.CompressFormat.JPEG)
    }
    return maskPath
}
