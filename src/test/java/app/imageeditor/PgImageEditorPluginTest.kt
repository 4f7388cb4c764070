/*
 * Exercises the "pg_image_editor" channel: each test encodes a small bitmap as PNG, or as JPEG
 * carrying EXIF tags, calls one method, and decodes the reply bytes or saved file to check size, a
 * few pixels and kept tags. Where Robolectric's legacy graphics move no pixels under a matrix or
 * draw no shader, only sizes are checked. The last tests cover the refused AI licence, and the
 * JPEG quality search in compressBitmapToKb called directly on an ImageEditorHandler.
 */
package app.imageeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import example.EngineHost
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PgImageEditorPluginTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own host and plugin.
     */
    private val host = EngineHost(listOf(PgImageEditorPlugin()))
    private val red = Color.RED
    private val blue = Color.BLUE

    /**
     * Ten seconds by default. The bad-colour call passes 1000 ms to bound the wait for a reply
     * that never comes.
     */
    private fun call(method: String, args: Any?, timeoutMs: Long = 10_000) =
        host.call("pg_image_editor", method, args, timeoutMs)

    private fun image(method: String, args: Any?): Bitmap {
        val reply = call(method, args)
        // The reply must be encoded image bytes; any other value fails the cast and the test.
        return (reply.value as ByteArray).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }

    private fun bitmap(w: Int, h: Int, color: (Int, Int) -> Int): Bitmap =
        Bitmap.createBitmap(IntArray(w * h) { color(it % w, it / w) }, w, h, Bitmap.Config.ARGB_8888)

    /** Left half red, right half blue. */
    private fun halves(w: Int, h: Int) = bitmap(w, h) { x, _ -> if (x < w / 2) red else blue }

    private fun Bitmap.bytes(format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, quality: Int = 100) =
        ByteArrayOutputStream().also { compress(format, quality, it) }.toByteArray()

    /** A JPEG of [bitmap] carrying the EXIF [tags]. */
    private fun jpeg(bitmap: Bitmap, vararg tags: Pair<String, String>): ByteArray {
        // ExifInterface saves attributes by rewriting a file, so the JPEG goes through a temp file
        // and is read back with its tags.
        val file = File.createTempFile("exif", ".jpg").apply { writeBytes(bitmap.bytes(Bitmap.CompressFormat.JPEG)) }
        ExifInterface(file).apply { tags.forEach { setAttribute(it.first, it.second) } }.saveAttributes()
        return file.readBytes()
    }

    private fun exif(bytes: ByteArray) = ExifInterface(bytes.inputStream())

    @Test
    fun requestPermissionsAnswersTrue() {
        assertEquals(true, call("requestPermissions", null).value)
    }

    @Test
    fun getImageOptionsReadsTheFileSize() {
        val file = File.createTempFile("options", ".png").apply { writeBytes(halves(7, 3).bytes()) }
        // The 7×3 size is read from the file named by path.
        assertEquals(mapOf("width" to 7, "height" to 3), call("getImageOptions", mapOf("path" to file.path)).value)
    }

    @Test
    fun getImageSizeTakesBareBytes() {
        // Unlike the other methods, the argument is the bare byte array, not a map.
        assertEquals(mapOf("width" to 5, "height" to 2), call("getImageSize", halves(5, 2).bytes()).value)
    }

    @Test
    fun dealImageNoColorDrawsTheBlendOverTheSource() {
        val source = bitmap(4, 2) { _, _ -> red }
        val blend = bitmap(2, 1) { _, _ -> Color.GREEN }
        val out = image("dealImageNOColor", mapOf("oringinalData" to source.bytes(), "data" to blend.bytes()))
        assertEquals(listOf(4, 2), listOf(out.width, out.height))
        // The 2×1 green blend lands only at the origin: (0,1) and (3,0) stay red, so the blend is
        // drawn at its own size over the 4×2 source, which keeps its size.
        assertEquals(listOf(Color.GREEN, red, red), listOf(out.getPixel(0, 0), out.getPixel(0, 1), out.getPixel(3, 0)))
    }

    @Test
    fun dealImageBgColorDrawsTheSourceOverTheGradientAndABadColourGetsNoReply() {
        // The gradient's pixels are the host's (Robolectric's legacy canvas draws no shader).
        val source = bitmap(2, 20) { _, y -> if (y < 10) blue else red }
        val out = image("dealImageBGColor", mapOf("data" to source.bytes(), "colorUp" to "FFFFFF", "colorDown" to "0000FF"))
        // The opaque source covers the gradient entirely, so its top pixel is blue and its bottom
        // pixel red.
        assertEquals(listOf(2, 20, blue, red), listOf(out.width, out.height, out.getPixel(1, 0), out.getPixel(0, 19)))
        val bad = call("dealImageBGColor", mapOf("data" to source.bytes(), "colorUp" to "XYZ", "colorDown" to "0000FF"), 1_000)
        // "XYZ" is not a hex colour; the call is not answered within the 1000 ms, so done stays
        // false.
        assertFalse(bad.done)
    }

    @Test
    fun compressImageKeepsTheResolutionTags() {
        val source = jpeg(halves(8, 4), ExifInterface.TAG_X_RESOLUTION to "300/1", ExifInterface.TAG_Y_RESOLUTION to "200/1")
        val out = call("compressImage", mapOf("data" to source, "compression" to 0.5)).value as ByteArray
        assertEquals(8, BitmapFactory.decodeByteArray(out, 0, out.size).width)
        // Quality 0.5 keeps the 8-pixel width, and both resolution tags are copied into the
        // output's EXIF.
        assertEquals(listOf("300/1", "200/1"), listOf(ExifInterface.TAG_X_RESOLUTION, ExifInterface.TAG_Y_RESOLUTION).map { exif(out).getAttribute(it) })
    }

    @Test
    fun fixImageOrientationRotatesByTheExifOrientation() {
        val source = jpeg(halves(8, 4), ExifInterface.TAG_ORIENTATION to "6")
        val out = image("fixImageOrientation", mapOf("data" to source))
        // Rotated pixels are the host's (Robolectric's legacy bitmaps move none under a matrix).
        assertEquals(listOf(4, 8), listOf(out.width, out.height))
    }

    @Test
    fun getImageExifInfoAnswersTheRotation() {
        val source = jpeg(halves(4, 2), ExifInterface.TAG_ORIENTATION to "8")
        // Orientation 8 is the EXIF code for a 270-degree rotation.
        assertEquals(mapOf("orientation" to 270), call("getImageExifInfo", mapOf("data" to source)).value)
    }

    @Test
    fun cropImageClampsANegativeOriginAndSavesUnderTheCache() {
        val file = File.createTempFile("crop", ".png").apply { writeBytes(halves(8, 6).bytes()) }
        val args = mapOf("path" to file.path, "isJPG" to false, "left" to -2, "top" to -1, "width" to 7, "height" to 4)
        val saved = File(call("cropImage", args).value as String)
        // The saved file's folder is named by the output size under the cache directory.
        assertEquals(File(RuntimeEnvironment.getApplication().cacheDir, "5x3"), saved.parentFile)
        val out = BitmapFactory.decodeFile(saved.path)
        // The negative origin is clamped to 0 and taken off the size: width 7 − 2 = 5, height 4 −
        // 1 = 3.
        assertEquals(listOf(5, 3), listOf(out.width, out.height))
        // In the 8-wide halves source, x < 4 is red, so (3,0) is red and (4,2) blue.
        assertEquals(listOf(red, blue), listOf(out.getPixel(3, 0), out.getPixel(4, 2)))
    }

    @Test
    fun customCropAndCompressImageCropsScalesAndKeepsTheResolution() {
        val source = jpeg(halves(8, 6), ExifInterface.TAG_X_RESOLUTION to "300/1")
        val args = mapOf("imageByte" to source, "left" to -2, "top" to 2, "width" to 6, "height" to 4,
            "targetWidth" to 2, "targetHeight" to 2, "compressKbMax" to 50)
        val saved = File(call("customCropAndCompressImage", args).value as String)
        // The crop is scaled to targetWidth × targetHeight, and the folder name follows that 2×2
        // size.
        assertEquals("2x2", saved.parentFile!!.name)
        val out = BitmapFactory.decodeFile(saved.path)
        assertEquals(listOf(2, 2), listOf(out.width, out.height))
        assertEquals("300/1", ExifInterface(saved).getAttribute(ExifInterface.TAG_X_RESOLUTION))
        // With no target size and no KB limit, the crop keeps its own size.
        val kept = call("customCropAndCompressImage", mapOf("imageByte" to source, "width" to 6, "height" to 4)).value as String
        val crop = BitmapFactory.decodeFile(kept)
        assertEquals(listOf(6, 4), listOf(crop.width, crop.height))
    }

    @Test
    fun mirrorImageKeepsTheSize() {
        // Mirrored pixels are the host's (Robolectric's legacy bitmaps move none under a matrix).
        val out = image("mirrorImage", mapOf("data" to halves(3, 2).bytes()))
        assertEquals(listOf(3, 2), listOf(out.width, out.height))
    }

    @Test
    fun scaleWithMaxCoversTheBoundAtTheSourceRatio() {
        val out = image("scaleWithMax", mapOf("data" to halves(8, 6).bytes(), "width" to 4, "height" to 4))
        // Covering a 4×4 bound at 8:6 puts the short side at 4 and the long side at 4 × 8/6 ≈
        // 5.33, answered as 5.
        assertEquals(listOf(5, 4), listOf(out.width, out.height))
    }

    @Test
    fun scaleWithTargetTakesTheGivenSize() {
        val out = image("scaleWithTarget", mapOf("data" to halves(8, 6).bytes(), "width" to 3, "height" to 7))
        assertEquals(listOf(3, 7), listOf(out.width, out.height))
        // Without a height the call is answered with null.
        assertNull(call("scaleWithTarget", mapOf("data" to halves(8, 6).bytes(), "width" to 3)).value)
    }

    @Test
    fun scaleImageFitsInsideTheBoundAndNeverUpscales() {
        val fit = image("scaleImage", mapOf("data" to halves(8, 6).bytes(), "maxWidth" to 4, "maxHeight" to 4))
        // Fitting 8×6 inside 4×4 uses the smaller ratio, 4/8 = 0.5, which gives 4×3.
        assertEquals(listOf(4, 3), listOf(fit.width, fit.height))
        val capped = image("scaleImage", mapOf("data" to halves(8, 6).bytes(), "maxWidth" to 80, "maxHeight" to 90))
        // A bound larger than the source leaves it at 8×6.
        assertEquals(listOf(8, 6), listOf(capped.width, capped.height))
    }

    @Test
    fun theAiJobsStopAtTheRefusedLicence() {
        // The AISDK error is already logged before this test's first call.
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg.contains("AISDK") })
        // With the licence refused, the expiry time comes back as an empty string.
        assertEquals("", call("getAiSDKExpiredTime", null).value)
        val matte = call("aiSalientMatter", mapOf("imageData" to halves(8, 6).bytes(), "aiMatterType" to "head"))
        // The matte call is answered, and its value is null.
        assertTrue(matte.done)
        assertNull(matte.value)
        // The refused retouch yields no bytes, and the call is answered with null.
        val retouch = call("deepRetouch", mapOf("imageData" to halves(8, 6).bytes(), "value" to 0.5, "function" to 1))
        assertTrue(retouch.done)
        assertNull(retouch.value)
    }

    @Test
    fun compressBitmapToKbLowersQualityUntilUnderTheTargetOrAtZero() {
        // Seeded random noise makes the JPEG large enough for quality to matter. Or-ing in
        // Color.BLACK sets alpha to 0xFF, so each pixel is opaque.
        val noise = java.util.Random(1).let { r -> bitmap(120, 120) { _, _ -> r.nextInt() or Color.BLACK } }
        // The handler is built directly, without the channel, so compressBitmapToKb can be called
        // with chosen targets.
        val handler = ImageEditorHandler(RuntimeEnvironment.getApplication(), null, Job(), CoroutineScope(Job()))
        // full is the size in KB at quality 100, the default in bytes().
        val full = noise.bytes(Bitmap.CompressFormat.JPEG).size / 1024.0
        // Half of the full size is reachable, so the result must be at or under it.
        assertTrue(handler.compressBitmapToKb(noise, full / 2).size / 1024.0 <= full / 2)
        // 0.1 KB cannot be reached, so the search stops at quality 0 and returns exactly that
        // encoding.
        assertArrayEquals(noise.bytes(Bitmap.CompressFormat.JPEG, 0), handler.compressBitmapToKb(noise, 0.1))
        // A target of 0.0 returns the quality-100 encoding unchanged.
        assertArrayEquals(noise.bytes(Bitmap.CompressFormat.JPEG), handler.compressBitmapToKb(noise, 0.0))
    }
}
