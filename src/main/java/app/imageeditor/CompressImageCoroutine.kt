package app.imageeditor

import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import aldaZa.AppLog
import java.io.File

/**
 * Runs decoding, compression and EXIF rewriting on the IO dispatcher, then always replies on Main,
 * even when the output is null. The compression value is handed on by toInt(), and
 * compressBitmapToJpeg encodes at quality 100 whatever it is.
 */
internal suspend fun ImageEditorHandler.compressImageCoroutine(compression: Double, bytes: ByteArray?, result: MethodChannel.Result) {
    val exifBytes = withContext(Dispatchers.IO) {
        AppLog.log("compressImage", "compression: $compression")
        AppLog.logThread("ScopeCompressImage", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
        bytes?.let { bytes ->
            // Read the resolution tags from the original image before re-encoding drops them
            val file = File.createTempFile("flutter_exif_image", null, getAppContext().cacheDir)
            file.writeBytes(bytes)
            val oldExif = ExifInterface(file)
            val x = oldExif.getAttribute(ExifInterface.TAG_X_RESOLUTION)
            val y = oldExif.getAttribute(ExifInterface.TAG_Y_RESOLUTION)
            file.delete()
            // Decoding returns null for unreadable data. Like null input or a failed compression,
            // that falls through to a null result.
            val origin = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            origin?.let { bmp ->
                val bmpBytes = compressBitmapToJpeg(bmp, compression.toInt())
                bmpBytes?.let { bmpBytes ->
                    // Write the saved resolution tags back into the compressed image
                    val bmpJFile = File.createTempFile("flutter_exif_image", null, getAppContext().cacheDir)
                    bmpJFile.writeBytes(bmpBytes)
                    val newExif = ExifInterface(bmpJFile)
                    newExif.setAttribute(ExifInterface.TAG_X_RESOLUTION, x)
                    newExif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, y)
                    newExif.saveAttributes()
                    val exifB = bmpJFile.readBytes()
                    bmpJFile.delete()
                    return@withContext exifB
                }
            }
        }
        return@withContext null
    }

    // Flutter method-channel results must be delivered on the platform main thread.
    withContext(Dispatchers.Main) {
        compressImageWorker(result, exifBytes)
    }
}
