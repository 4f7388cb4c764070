/*
 * Decodes image bytes, flips the picture left to right and re-encodes it as PNG on the IO
 * dispatcher, then answers the Flutter result on the main dispatcher.
 */
package app.imageeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun mirrorImageCoroutine(
    handler: ImageEditorHandler,
    imageData: ByteArray?,
    result: MethodChannel.Result,
) {
    val resultBytes = withContext(Dispatchers.IO) {
        // With null or undecodable input nothing is mirrored, and null is sent back as the result.
        imageData?.let { original ->
            val bitmap = BitmapFactory.decodeByteArray(original, 0, original.size) ?: return@let null
            // Flip horizontally
            val matrix = Matrix().apply {
                // An x scale of -1 reflects pixels to negative x; createBitmap shifts the
                // transformed bounds back to start at zero, so the output keeps the original
                // width.
                postScale(-1f, 1f)
            }
            val mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            handler.compressBitmapToPng(mirrored)
        }
    }

    // Flutter channel replies are answered on the main thread.
    withContext(Dispatchers.Main) {
        result.success(resultBytes)
    }
}
