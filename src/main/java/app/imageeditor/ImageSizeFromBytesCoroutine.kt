/*
 * Decodes the whole byte array into a bitmap and reports its pixel width and height in a map keyed
 * "width" and "height".
 */
package app.imageeditor

import android.graphics.BitmapFactory
import aldaZa.AppLog

fun imageSizeFromBytesCoroutine(bytes: ByteArray): HashMap<String, Int>? {
    AppLog.log("ScopeGetImageSize", "id:" + Thread.currentThread().id + ",name:" + Thread.currentThread().name)
    val bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    bm?.let {
        val originalWidth: Int = bm.width
        val originalHeight: Int = bm.height
        return HashMap<String, Int>().apply {
            put("width", originalWidth)
            put("height", originalHeight)
        }
    }
    // Reached when the bytes could not be decoded.
    return null
}
