/*
 * Handles Flutter method-channel calls on Android: it saves incoming JPEG bytes into an album
 * folder under DCIM and registers them with the media store, and it re-encodes images as JPEG
 * under size or quality limits. onMethodCall dispatches on the method name. The save and
 * compression branches each run on a new thread and post their reply through
 * activity.runOnUiThread, so no reply is sent while activity is null. Each compression branch
 * writes the input to a cache temp file to read its X/Y resolution EXIF tags, then decodes and
 * re-encodes the bytes. It then writes the output to a second temp file, copies those two tags
 * back, and returns that file's bytes.
 */
package exifimage

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.exifinterface.media.ExifInterface

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class ExifImageHandler(private var context: Context?, private var activity: Activity?) : MethodChannel.MethodCallHandler {

  /**
   * Resolved once at construction; savePhoto creates its album folder under this directory.
   */
  private val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absoluteFile

  /**
   * A null or zero target gives one quality-100 encode. Otherwise quality falls by 1 from 100 to
   * 90, then by 5 (89, 84, … 9) until the output fits. If nothing fits, it ends with a quality-0
   * encode.
   */
  private fun compressUnderKb(bitmap: Bitmap, compressKb: Double?) : ByteArray {
    val stream = ByteArrayOutputStream()
    if (compressKb == null || compressKb == 0.0) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
    } else {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
      var quality = 100
      // The target is compared in KB. For example, 300.0 accepts the first encode of at most
      // 307200 bytes, and a negative target always runs down to quality 0.
      while (stream.size().toDouble() / 1024 > compressKb) {
        stream.reset()
        // On the first pass quality is still 100, so the opening quality-100 encode is repeated
        // once before quality starts to drop.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        when {
          quality >= 90 -> {
            quality -= 1
          }// 90及以上每次减1, 低于90后每次减5
          else -> quality -= 5
        }
        // The decrement happens after the encode, so the last stepped quality tried is 9. The next
        // step gives 4, which triggers the final quality-0 encode.
        if (quality < 5) {
          stream.reset()
          bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream)
          break
        }
      }
    }
    return stream.toByteArray()
  }

  /**
   * Scales both sides by quality/100 and always encodes at JPEG quality 100. For example, 50 turns
   * 4000x3000 into 2000x1500. A scale that rounds a side to zero makes createBitmap throw
   * IllegalArgumentException, which compressImageAdv catches.
   */
  private fun compressScaled(stream: ByteArrayOutputStream, quality: Int, bitmap: Bitmap) {
    stream.reset()
    val matrix = Matrix()
    matrix.postScale(quality.toFloat() / 100, quality.toFloat() / 100)
    val bt = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    bt.compress(Bitmap.CompressFormat.JPEG, 100, stream)
  }

  /**
   * Reuses the caller's stream, so after each call it holds only the latest encode.
   */
  private fun compressWithQuality(stream: ByteArrayOutputStream, bitmap: Bitmap, quality: Int) {
    stream.reset()
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
  }

  /**
   * Any value outside 1..99 (null, zero, negative, 100 or more) falls back to quality 100. For
   * example, 150 encodes at 100 and 75 encodes at 75.
   */
  private fun compressByQuality(bitmap: Bitmap, quality: Int?) : ByteArray {
    val stream = ByteArrayOutputStream()
    if (quality == null || quality == 0 || quality >= 100 || quality <= 0) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
    } else {
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
    return stream.toByteArray()
  }

  /**
   * Binary-searches for an encode whose size lies in [min, max] KB. When resizing is allowed and
   * even quality 30 exceeds max, it searches scale percentages startScale..99. Otherwise it
   * searches JPEG quality 30..100 at full size. The returned bytes are whatever the stream holds
   * last, so a search that ends below min still returns that smaller encode.
   */
  private fun compressInRange(bitmap: Bitmap, minCompressKb: Double, maxCompressKb: Double, needResize: Boolean, startScale: Int) : ByteArray {
    val stream = ByteArrayOutputStream()
    // This probe encode only decides the branch. The integer division truncates, so 2047 bytes
    // counts as 1 KB against the limit.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream)
    if (needResize && stream.size() / 1024 > maxCompressKb) {
      var start = startScale
      var end = 99
      // 二分分割
      while (start <= end) {
        // 计算质量区间中点位置
        val quality = start + ((end - start) / 2)
        compressScaled(stream, quality, bitmap)
        val kb = stream.size().toFloat() / 1024
        // On a hit the loop stops, and the stream already holds the accepted encode.
        if (kb <= maxCompressKb && kb >= minCompressKb) {
          // 区间中点位置就是要求的最佳质量
          break
        } else if (kb > maxCompressKb) {
          // 继续向低质量递推
          end = quality - 1
        } else {
          // 继续向高质量递推
          start = quality + 1
        }
      }

      // After an exhausted loop start equals end + 1, and the midpoint truncates to start, so the
      // re-encode uses end. If even scale 1 is too big, the search ends at start 1, end 0 and
      // tries scale 0, which throws. Starting from 3, it ends at scale 2.
      if (stream.size().toFloat() / 1024 > maxCompressKb) {
        val quality = start + ((end - start) / 2)
        compressScaled(stream, quality - 1, bitmap)
      }
    } else {
      var start = 30
      var end = 100
      // 二分分割
      while (start <= end) {
        // 计算质量区间中点位置
        val quality = start + ((end - start) / 2)
        compressWithQuality(stream, bitmap, quality)
        val kb = stream.size().toFloat() / 1024
        if (kb <= maxCompressKb && kb >= minCompressKb) {
          // 区间中点位置就是要求的最佳质量
          break
        } else if (kb > maxCompressKb) {
          // 继续向低质量递推
          end = quality - 1
        } else {
          // 继续向高质量递推
          start = quality + 1
        }
      }

      // Same exit rule as above. If every quality is too big, the loop ends at start 30, end 29,
      // and the final encode uses quality 29.
      if (stream.size().toFloat() / 1024 > maxCompressKb) {
        val quality = start + ((end - start) / 2)
        compressWithQuality(stream, bitmap, quality - 1)
      }
    }

    return stream.toByteArray()
  }

  /**
   * The title is the file name before its last dot, so "x.jpg" gives "x". The fileName argument is
   * used only when the name has no dot or starts with one. If the insert or the scan throws
   * anything, it falls back to the media-scanner broadcast for the file URI.
   */
  fun insertImageToMediaStore(resolver: ContentResolver, orientation: Int, source: File, fileName: String, date: Long) {
    val filePath = source.absolutePath
    val name = source.name
    val size = source.length()
    val values = ContentValues(9)
    var title = fileName
    val dot = name.lastIndexOf('.')
    if (dot > 0) {
      title = name.substring(0, dot)
    }
    values.put(MediaStore.Images.Media.TITLE, title)
    values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
    values.put(MediaStore.Images.Media.DATE_TAKEN, date)
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation)
    values.put(MediaStore.Images.Media.DATA, filePath)
    values.put(MediaStore.Images.Media.SIZE, size)

    try {
      resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
      MediaScannerConnection.scanFile(context, arrayOf(filePath),
        arrayOf("image/jpeg"), null)
    } catch (t: Throwable) {
      val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
      val contentUri = Uri.fromFile(source)
      scanIntent.data = contentUri
      context?.sendBroadcast(scanIntent)
    }
  }

  /**
   * Produces a 14-digit year-to-second string in the device's default time zone, used as the
   * prefix of saved file names.
   */
  fun formatTimestamp(timestamp: Long): String {
    val date = Date(timestamp)
    val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
    return sdf.format(date)
  }

  /**
   * Replies from background threads go through this activity. Setting it to null drops those
   * replies.
   */
  fun setActivity(activity: Activity?) {
    this.activity = activity
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        // Replies at once on the calling thread, unlike the branches below.
        result.success("Android ${Build.VERSION.RELEASE}")
      }

      "getPhotos" -> {
      }

      "deletePhoto" -> {
      }

      "updatePhoto" -> {
      }

      "savePhoto" -> {
        // File I/O runs off the calling thread. Both success and error replies are posted back to
        // the UI thread.
        Thread {
          try {
            // 构建文件路径
            val saveDir = File("$dcimDir/示例相册")
            // 创建目录，如果需要的话
            if (!saveDir.exists()) {
              saveDir.mkdirs()
            }

            // 准备要保存的文件
            val date = System.currentTimeMillis()
            val timestamp = formatTimestamp(date)
            // Four hex characters from a random UUID keep two saves in the same second from
            // sharing a name such as timestamp_ab12.jpg.
            val uuid = UUID.randomUUID().toString().substring(0, 4)
            val fileName = timestamp + "_" + uuid + ".jpg"
            val file = File("${saveDir.path}/${fileName}")

            // If assetData is missing, ByteArrayInputStream throws inside this try, and the call
            // ends with a "savePhoto" error.
            val bytes = call.argument<ByteArray>("assetData")
            // Copies in 1024-byte chunks; use closes the output stream even if a write fails.
            FileOutputStream(file).use { fileOutputStream ->
              val buffer = ByteArray(1024) // 设置缓冲区大小
              val fileInputStream: InputStream = ByteArrayInputStream(bytes)
              var byteRead = fileInputStream.read(buffer)
              while (byteRead != -1) {
                fileOutputStream.write(buffer, 0, byteRead)
                byteRead = fileInputStream.read(buffer)
              }
              fileInputStream.close()
            }

            // Registers the file with orientation 0 and the same millisecond time that produced
            // its name. This is skipped when context is null.
            context?.contentResolver?.let { insertImageToMediaStore(it, 0, file, fileName, date) }

            activity?.runOnUiThread {
              result.success(file.path)
            }
          } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread {
              result.error("savePhoto", e.message, null)
            }
          }
        }.start()
      }

      "compressImage" -> {
        Thread {
          try {
            val bytes = call.argument<ByteArray>("assetData")
            val compressKb = call.argument<Double?>("compressKB")

            // ExifInterface is built from a File here, so the raw bytes go through a cache temp
            // file first.
            var tempFile = File.createTempFile("flutter_exif_image", null, context?.cacheDir)

            // A missing assetData fails here with a NullPointerException, reported as a
            // "compressImage" error.
            tempFile.writeBytes(bytes!!)

            val oldExif = ExifInterface(tempFile)

            val oldXResolution = oldExif.getAttribute(ExifInterface.TAG_X_RESOLUTION)
            val oldYResolution = oldExif.getAttribute(ExifInterface.TAG_Y_RESOLUTION)

            // Only the two resolution values are needed, so the input copy is removed before
            // decoding.
            tempFile.delete()

            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val data = compressUnderKb(bitmap, compressKb)

            tempFile = File.createTempFile("flutter_exif_image", null, context?.cacheDir)

            tempFile.writeBytes(data)

            val newExif = ExifInterface(tempFile)

            // Re-encoding the Bitmap produces output without the original tags, so the resolution
            // tags are copied onto the new file before it is returned.
            newExif.setAttribute(ExifInterface.TAG_X_RESOLUTION, oldXResolution)
            newExif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, oldYResolution)
            newExif.saveAttributes()

            activity?.runOnUiThread {
              // The temp file is read and deleted inside the UI-thread callback.
              result.success(tempFile.readBytes().also { tempFile.delete() })
            }
          } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread {
              result.error("compressImage", e.message, null)
            }
          }
        }.start()
      }

      "compressImageAdv" -> {
        Thread {
          try {
            val bytes = call.argument<ByteArray?>("assetData")
            val minCompressKb = call.argument<Double?>("minCompressKB")
            val maxCompressKb = call.argument<Double?>("maxCompressKB")
            val needResize = call.argument<Boolean?>("needResize")

            // Missing data is answered with a null success, not an error.
            if (bytes == null) {
              activity?.runOnUiThread {
                result.success(null)
              }
              return@Thread
            }

            var tempFile = File.createTempFile("flutter_exif_image", null, context?.cacheDir)

            tempFile.writeBytes(bytes)

            val oldExif = ExifInterface(tempFile)

            val oldXResolution = oldExif.getAttribute(ExifInterface.TAG_X_RESOLUTION)
            val oldYResolution = oldExif.getAttribute(ExifInterface.TAG_Y_RESOLUTION)

            tempFile.delete()

            // With no max given, the limit is the input size. For example, 512000 bytes gives
            // 500.0 KB.
            val maxCompressKBValue = maxCompressKb ?: (bytes.size / 1024.0)

            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

            val minCompressKBValue = minCompressKb ?: 10.0

            val data = try{
              compressInRange(
                bitmap,
                minCompressKBValue,
                maxCompressKBValue,
                needResize!=false,
                1
              )
            } catch (ignore: IllegalArgumentException) {
              // When the scaled search ends at a zero-size image, it is repeated with the scale
              // starting at 3% instead of 1%.
              compressInRange(
                bitmap,
                minCompressKBValue,
                maxCompressKBValue,
                needResize!=false,
                3
              )
            }


            tempFile = File.createTempFile("flutter_exif_image", null, context?.cacheDir)

            tempFile.writeBytes(data)

            val newExif = ExifInterface(tempFile)

            newExif.setAttribute(ExifInterface.TAG_X_RESOLUTION, oldXResolution)
            newExif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, oldYResolution)
            newExif.saveAttributes()

            activity?.runOnUiThread {
              result.success(tempFile.readBytes().also { tempFile.delete() })
            }
          } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread {
              result.error("compressImageAdv", e.message, null)
            }
          }
        }.start()
      }

      "compressImageQuality" -> {
        Thread {
          try {
            val bytes = call.argument<ByteArray>("assetData")
            // Handed to compressByQuality, so out-of-range or missing values mean quality 100.
            val quality = call.argument<Int?>("quality")

            var tempFile = File.createTempFile("flutter_exif_image", null, context?.cacheDir)

            tempFile.writeBytes(bytes!!)

            val oldExif = ExifInterface(tempFile)

            val oldXResolution = oldExif.getAttribute(ExifInterface.TAG_X_RESOLUTION)
            val oldYResolution = oldExif.getAttribute(ExifInterface.TAG_Y_RESOLUTION)

            tempFile.delete()

            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val data = compressByQuality(bitmap, quality)

            tempFile = File.createTempFile("flutter_exif_image", null, context?.cacheDir)

            tempFile.writeBytes(data)

            val newExif = ExifInterface(tempFile)

            newExif.setAttribute(ExifInterface.TAG_X_RESOLUTION, oldXResolution)
            newExif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, oldYResolution)
            newExif.saveAttributes()

            activity?.runOnUiThread {
              result.success(tempFile.readBytes().also { tempFile.delete() })
            }
          } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread {
              result.error("compressImageQuality", e.message, null)
            }
          }
        }.start()
      }

      else -> {
        // Any method name not matched above is reported as not implemented.
        result.notImplemented()
      }
    }
  }
}
