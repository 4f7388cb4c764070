package app.imageeditor

import androidx.exifinterface.media.ExifInterface

/** Reads the EXIF orientation of encoded image bytes as the clockwise rotation in degrees. */
object ExifOrientationReader {
    /** 0 for null bytes or an image without an orientation tag. */
    fun readOrientation(bytes: ByteArray?): Int =
        bytes?.let { ExifInterface(it.inputStream()).rotationDegrees } ?: 0
}
