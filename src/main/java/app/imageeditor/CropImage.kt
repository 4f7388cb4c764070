/*
 * Crops an image file on the IO dispatcher, saves the cropped region and then sends the result to
 * Flutter from the main dispatcher. The IO block yields an empty string for a null path or a null
 * crop, null when decoding fails, and otherwise the path returned by saveBitmap.
 */
package app.imageeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import aldaZa.AppLog

internal suspend fun ImageEditorHandler.cropImage(
    filePath: String?,
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    isJpg: Boolean?,
    result: MethodChannel.Result
) {

    val savedPath = withContext(Dispatchers.IO) {

        AppLog.log("ScopeCropImage", "id:" + Thread.currentThread().id + ",name:" + Thread.currentThread().name)
        if (filePath == null) {
            return@withContext ""
        }
        val originalBitmap = BitmapFactory.decodeFile(filePath) ?: return@withContext null
        // Android throws IllegalArgumentException here when the rectangle leaves the decoded
        // bitmap, for example x 50 plus width 200 on an image 200 pixels wide.
        val cropBitmap = Bitmap.createBitmap(
            originalBitmap,
            x,
            y,
            width,
            height
        ) ?: return@withContext ""
        // isJpg must be non-null here. The tag carries the crop size, so a 200 by 100 crop gives
        // "200x100".
        return@withContext saveBitmap(cropBitmap, "${width}x${height}", isJpg!!).path
    }


    withContext(Dispatchers.Main) {
        AppLog.log("ScopeCropImage", "id:" + Thread.currentThread().id + ",name:" + Thread.currentThread().name)
        result.success(savedPath)
    }

}
