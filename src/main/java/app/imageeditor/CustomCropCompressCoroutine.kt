/*
 * Cuts a rectangle out of encoded image bytes, rescales it to an optional output size, and
 * compresses it with an optional kilobyte limit. It saves the result as a .jpg in the app cache
 * with the source's X and Y resolution EXIF tags copied over. The path then goes to
 * customCropResultCoroutine on the main dispatcher.
 */
package app.imageeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import aldaZa.AppLog

suspend fun ImageEditorHandler.customCropCompressCoroutine(
    byteArray: ByteArray?,
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    outputWidth: Int?,
    outputHeight: Int?,
    maxSizeKb: Int?,
    result: MethodChannel.Result,
) {
    AppLog.log("ScopeCustomCrop", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")


    // 将原始图像字节数据保存到临时文件
    val tempFile = File.createTempFile("flutter_exif_image", null, getAppContext().cacheDir)
    // A null byteArray throws NullPointerException here, before any decoding.
    tempFile.writeBytes(byteArray!!)

    // 读取 EXIF 信息
    val exifInterface = ExifInterface(tempFile)
    val xResolution = exifInterface.getAttribute(ExifInterface.TAG_X_RESOLUTION)
    val yResolution = exifInterface.getAttribute(ExifInterface.TAG_Y_RESOLUTION)
    // The resolution values are already held as strings, so the temp file can go.
    tempFile.delete() // 删除临时文件

    val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    // The x, y, width, height rectangle must fit inside the decoded bitmap, or createBitmap
    // throws.
    val croppedBitmap = Bitmap.createBitmap(bitmap, x, y, width, height)

    // 计算缩放比例 (a missing output size keeps the cropped size)
    val widthScale = (outputWidth?.toFloat() ?: croppedBitmap.width.toFloat()) / croppedBitmap.width
    val heightScale = (outputHeight?.toFloat() ?: croppedBitmap.height.toFloat()) / croppedBitmap.height
    val matrix = Matrix()
    matrix.postScale(widthScale, heightScale)
    val resultBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.width, croppedBitmap.height, matrix, true)
    val compressedBytes = this.compressBitmapToKb(resultBitmap, maxSizeKb?.toDouble())


    // 保存到文件，添加 EXIF 信息
    val absPath = getAppContext().cacheDir.absolutePath + File.separator + outputWidth.toString() + "x" + outputHeight.toString()
    File(absPath).mkdirs()
    val resultFile = File(absPath, "${System.currentTimeMillis()}.jpg")
    resultFile.createNewFile()

    // 写入图像数据
    val fos = FileOutputStream(resultFile)
    fos.write(compressedBytes)
    fos.close()

    // 写入 EXIF 数据
    val newExif = ExifInterface(resultFile)
    newExif.setAttribute(ExifInterface.TAG_X_RESOLUTION, xResolution)
    newExif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, yResolution)
    newExif.saveAttributes() // 保存更改

    // 返回结果
    withContext(Dispatchers.Main) {
        customCropResultCoroutine(result, resultFile)
    }
}
