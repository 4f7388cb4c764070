/*
 * Decodes the image file at the path into a bitmap and returns its width and height under "width"
 * and "height".
 */
package app.imageeditor

import android.graphics.BitmapFactory
import aldaZa.AppLog

fun imageSizeFromFileCoroutine(path: String?): HashMap<String, Int>? {
    AppLog.log("ScopeGetImageOptions", "id:" + Thread.currentThread().id + ",name:" + Thread.currentThread().name)
    path?.let{
        val bm = BitmapFactory.decodeFile(path)
        bm?.let {
            val originalWidth: Int = bm.width
            val originalHeight: Int = bm.height
            return HashMap<String, Int>().apply {
                put("width", originalWidth)
                put("height", originalHeight)
            }

        }

    }
    // Null when the path is null or the file could not be decoded.
    return null
}
