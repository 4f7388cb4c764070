/*
 * Runs the share plugin in a Robolectric engine host and calls its "pg_sharesdk" methods with one
 * argument map: title, description, URL and a 6 x 4 PNG icon. WeChat calls are checked through the
 * last request that WXAPIFactory recorded. QQ and QZone calls are checked through the parameters
 * and target that Tencent last recorded. QQ and QZone shares need initShareSDK first and must
 * write the icon as a JPEG under the activity's cache/shareCache folder.
 */
package share.plugin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import example.EngineHost
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharePluginTest {
    private val host = EngineHost(listOf(SharePlugin()))
    /**
     * The icon bytes are made once per test instance. Every share in a test therefore gets exactly
     * these bytes to compare against.
     */
    private val icon = ByteArrayOutputStream().also {
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    private val args = mapOf("title" to "T", "description" to "D", "urlString" to "https://u", "iconData" to icon)

    private fun share(method: String) = host.call("pg_sharesdk", method, args)

    /** The shared image: a JPEG of the icon under cache/shareCache. */
    private fun assertSharedJpeg(path: String) {
        val file = File(path)
        assertEquals(File(host.activity.cacheDir, "shareCache"), file.parentFile)
        // 0xFF 0xD8 is the JPEG start-of-image marker. The mask turns signed bytes into 0..255 so
        // they compare with these ints.
        assertEquals(listOf(0xFF, 0xD8), file.readBytes().take(2).map { it.toInt() and 0xFF })
        val bitmap = BitmapFactory.decodeFile(path)
        // A size of 6 x 4 shows the file holds the icon at full size, not a scaled copy.
        assertEquals(listOf(6, 4), listOf(bitmap.width, bitmap.height))
    }

    @Test
    fun getPlatformVersion() {
        assertTrue((host.call("pg_sharesdk", "getPlatformVersion").value as String).startsWith("Android "))
    }

    @Test
    fun wechatSharesSendAWebpageToTheChatOrTheTimeline() {
        // wechatShare must set scene 0 and wechatTimelineShare scene 1. The rest of the request is
        // checked the same way for both.
        for ((method, scene) in listOf("wechatShare" to 0, "wechatTimelineShare" to 1)) {
            assertEquals(true, share(method).value)
            val req = WXAPIFactory.lastRequest as SendMessageToWX.Req
            // The transaction must be "webpage" followed by digits only.
            assertTrue(req.transaction, req.transaction.matches(Regex("webpage\\d+")))
            assertEquals(scene, req.scene)
            assertEquals(listOf("T", "D", "https://u"),
                listOf(req.message.title, req.message.description, (req.message.mediaObject as WXWebpageObject).webpageUrl))
            // WeChat gets the PNG bytes unchanged as the thumbnail, while QQ and QZone get a JPEG
            // file.
            assertTrue(icon.contentEquals(req.message.thumbData))
        }
    }

    @Test
    fun qZoneShareNeedsInitThenSharesTheIconAsAJpeg() {
        // Before initShareSDK, the error reply carries Kotlin's uninitialised-lateinit message for
        // the property tencent.
        assertEquals("error: lateinit property tencent has not been initialized", share("qZoneShare").error)
        assertEquals(true, share("initShareSDK").value)
        assertEquals(true, share("qZoneShare").value)
        val params = Tencent.lastShareParams
        assertEquals("qzone", Tencent.lastShareTarget)
        // req_type must be 1. The icon must arrive as a one-entry imageUrl list naming a .jpg file
        // whose name is all digits.
        assertEquals(listOf(1, "T", "D", "https://u"),
            listOf(params.getInt("req_type"), params.getString("title"), params.getString("summary"), params.getString("targetUrl")))
        val image = params.getStringArrayList("imageUrl")!!.single()
        assertTrue(image, image.matches(Regex(".*/\\d+\\.jpg")))
        assertSharedJpeg(image)
    }

    @Test
    fun qqShareSharesTheIconAsAJpeg() {
        share("initShareSDK")
        assertEquals(true, share("qqShare").value)
        val params = Tencent.lastShareParams
        assertEquals("qq", Tencent.lastShareTarget)
        assertEquals(listOf("T", "D", "https://u"),
            listOf(params.getString("title"), params.getString("summary"), params.getString("targetUrl")))
        // QQ takes the image as one path under imageLocalUrl rather than a list.
        assertSharedJpeg(params.getString("imageLocalUrl")!!)
    }
}
