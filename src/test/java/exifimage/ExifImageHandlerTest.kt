/*
 * Runs the album plugin in a Robolectric engine host and drives its "pg_albums" channel with the
 * bytes of example/photo.jpg. Every request goes through call(), which puts the photo under
 * "assetData" and lets extra pairs add further arguments. compress() also checks that each
 * compressed result carries 300/1 as its X and Y resolution in EXIF. The tests cover saving under
 * DCIM, size limits met by quality or by scaling, quality fallback, and errors for missing data.
 */
package exifimage

import android.graphics.BitmapFactory
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import example.EngineHost
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renneLix.AlbumPlugin

@RunWith(RobolectricTestRunner::class)
class ExifImageHandlerTest {
    private val photo = File("example/photo.jpg").readBytes()
    private val host = EngineHost(listOf(AlbumPlugin()))

    /**
     * Answers only the reply's value. mapOf keeps the last of duplicate keys, so a pair named
     * assetData in args would replace the photo.
     */
    private fun call(method: String, vararg args: Pair<String, Any?>): Any? =
        host.call("pg_albums", method, mapOf("assetData" to photo, *args)).value

    private fun compress(method: String, vararg args: Pair<String, Any?>): ByteArray {
        val bytes = call(method, *args) as ByteArray
        val exif = ExifInterface(bytes.inputStream())
        // The tags are read back from the output bytes, so each compression method must write
        // these resolutions into its result, not only re-encode pixels.
        assertEquals("300/1", exif.getAttribute(ExifInterface.TAG_X_RESOLUTION))
        assertEquals("300/1", exif.getAttribute(ExifInterface.TAG_Y_RESOLUTION))
        return bytes
    }

    /**
     * Decodes the whole bitmap only to read its pixel width.
     */
    private fun width(bytes: ByteArray) = BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width

    @Test
    fun savePhotoWritesTheBytesUnderDcim() {
        val path = call("savePhoto") as String
        // The file name must be 14 digits, an underscore, any four characters and .jpg. The path
        // is the failure message, so a mismatch shows it.
        assertTrue(path, Regex(".*/DCIM/示例相册/\\d{14}_.{4}\\.jpg").matches(path))
        assertArrayEquals(photo, File(path).readBytes())
    }

    @Test
    fun compressImageLowersQualityUnderTheKbLimit() {
        // 8.0 KB is 8 * 1024 = 8192 bytes, and the result may not exceed that.
        assertTrue(compress("compressImage", "compressKB" to 8.0).size <= 8 * 1024)
    }

    @Test
    fun compressImageAdvReachesTheWindowByQualityAndByScale() {
        // With needResize false, the 6..9 KB window (6144..9216 bytes) must be met while the width
        // stays 320, so only quality may change.
        val byQuality = compress("compressImageAdv", "minCompressKB" to 6.0, "maxCompressKB" to 9.0, "needResize" to false)
        assertTrue(byQuality.size in 6 * 1024..9 * 1024)
        assertEquals(320, width(byQuality))
        // needResize is left out here, and the 1..2 KB window must be met with a width below 320,
        // so this call has to scale the image down.
        val byScale = compress("compressImageAdv", "minCompressKB" to 1.0, "maxCompressKB" to 2.0)
        assertTrue(byScale.size in 1024..2 * 1024)
        assertTrue(width(byScale) < 320)
    }

    @Test
    fun compressImageQualityFallsBackTo100OutsideOneTo99() {
        // The size with no quality argument is the reference. Quality 40 must give less, while 0
        // and 150 must give exactly the reference size.
        val full = compress("compressImageQuality").size
        assertTrue(compress("compressImageQuality", "quality" to 40).size < full)
        assertEquals(full, compress("compressImageQuality", "quality" to 0).size)
        assertEquals(full, compress("compressImageQuality", "quality" to 150).size)
    }

    @Test
    fun missingImageDataIsAnErrorAnsweredOnTheMainThread() {
        // An empty argument map leaves assetData missing for each method.
        for (method in listOf("savePhoto", "compressImage", "compressImageQuality")) {
            var error: String? = null
            host.messenger.invokeMethod("pg_albums", MethodCall(method, emptyMap<String, Any>()), object : MethodChannel.Result {
                override fun success(result: Any?) {}

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    // The code is kept only when error() runs on the main looper. Otherwise the
                    // marker string fails the assertion below.
                    error = if (Looper.myLooper() == Looper.getMainLooper()) errorCode else "off the main thread"
                }

                override fun notImplemented() {}
            })
            // Waits up to 5000 ms for the error. Its code must equal the method name.
            host.await(5000) { error != null }
            assertEquals(method, error)
        }
    }
}
