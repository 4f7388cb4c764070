package app.imageeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.ai.portrait.PortraitMatter
import java.io.ByteArrayOutputStream

internal fun ImageEditorHandler.deepRetouchDstByte(
    imageData: ByteArray?,
    ratio: Double?,
    mode: Int?
): ByteArray? {
    // A null imageData throws NullPointerException here.
    val srcBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData!!.size)
    // Missing ratio defaults to 1 and missing mode to 0. A retouch with no result gives null.
    val bitmap = PortraitMatter.retouch(getAppContext(), srcBitmap, ratio?.toFloat() ?: 1f, mode ?: 0)
        ?: return null
    val outputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    return outputStream.toByteArray()
}
