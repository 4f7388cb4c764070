package app.imageeditor

import android.graphics.BitmapFactory
import aldaZa.AppLog
import org.json.JSONException

/**
 * Returns the pixel width and height, or null when the path is null or BitmapFactory cannot decode
 * the file.
 */
fun ImageSizeFromFileCoroutine(path: String?): HashMap<String, Double>? {
    AppLog.log("ScopeGetImageOptions", "id:" + Thread.currentThread().id + ",name:" + Thread.currentThread().name)
    path?.let{
        // decodeFile yields null for a missing or unreadable file, which falls through to null.
        val bm = BitmapFactory.decodeFile(path)
        bm?.let {
            val originalWidth: Int = bm.width
            val originalHeight: Int = bm.height
            // The values are stored as Int despite the declared Double type.
            return HashMap<String, Any>().apply {
                try {
                    put("width", originalWidth)
                    put("height", originalHeight)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } as HashMap<String, Double>?

        }

    }
    return null
}
