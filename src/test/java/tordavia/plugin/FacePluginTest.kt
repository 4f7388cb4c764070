/*
 * Runs UniversalDetectorPlugin in a Robolectric engine host on "pg_universal_detector" and sends
 * it PNG-encoded bitmaps. detectFace must answer an empty list at once, also while the plugin is
 * detached for a configuration change. fixFaceOrientation must warp a small marked image so that
 * its coloured pixels land where the destination points say.
 */
package tordavia.plugin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import example.EngineHost
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacePluginTest {
    /**
     * Kept in a field so the rotation test can detach and reattach the same plugin instance the
     * host holds.
     */
    private val plugin = UniversalDetectorPlugin()
    private val host = EngineHost(listOf(plugin))

    @Test
    fun detectFaceAnswersNoFacesBehindTheRefusedLicence() {
        // A blank 8 x 8 bitmap. The reply must already be done when call returns, and it must hold
        // an empty list.
        val reply = host.call("pg_universal_detector", "detectFace", png(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        assertTrue(reply.done)
        assertEquals(emptyList<Any>(), reply.value)
    }

    @Test
    fun callsDuringARotationAreAnswered() {
        // Detaches as a rotation would. detectFace must still be answered before the reattach.
        plugin.onDetachedFromActivityForConfigChanges()
        val reply = host.call("pg_universal_detector", "detectFace", png(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        assertEquals(emptyList<Any>(), reply.value)
        plugin.onReattachedToActivityForConfigChanges(host.activity)
        assertTrue(host.call("pg_universal_detector", "getPlatformVersion").value.toString().startsWith("Android"))
    }

    @Test
    fun fixFaceOrientationTurnsTheImageWhereThePointsSay() {
        // 4 x 3, white with red at (3, 0) and green at (0, 2); the points turn it a quarter clockwise.
        val src = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            setPixel(3, 0, Color.RED)
            setPixel(0, 2, Color.GREEN)
        }
        // Source points (0,0), (3,0) and (0,2) map to (2,0), (2,3) and (0,0) in a 3 x 4 output. So
        // red at (3,0) lands on (2,3) and green at (0,2) lands on (0,0).
        val args = mapOf(
            "srcData" to png(src),
            "points" to arrayListOf(0.0, 0.0, 3.0, 0.0, 0.0, 2.0),
            "dstPoints" to arrayListOf(2.0, 0.0, 2.0, 3.0, 0.0, 0.0),
            "dstWidth" to 3, "dstHeight" to 4, "inter" to 0,
        )
        val bytes = host.call("pg_universal_detector", "fixFaceOrientation", args).value as ByteArray
        val out = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(3 to 4, out.width to out.height)
        assertEquals(Color.RED, out.getPixel(2, 3))
        assertEquals(Color.GREEN, out.getPixel(0, 0))
        // (2,0) receives source (0,0), which is white.
        assertEquals(Color.WHITE, out.getPixel(2, 0))
    }

    /**
     * PNG is lossless, so the exact colours checked above reach the plugin unchanged.
     */
    private fun png(bitmap: Bitmap) =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}
