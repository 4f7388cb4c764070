/*
 * Calls each PortraitMatter entry point under Robolectric with the AI key refused, and asserts how
 * the code answers that refusal: a logged message, an error handed to the fail callback, a null
 * matte, and a null retouch that leaves its source bitmap alive.
 */
package app.ai.portrait

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import us.renbenix.aisdk.components.data.AIData
import us.renbenix.aisdk.components.data.AIError
import us.renbenix.aisdk.components.data.AIImage

/** The AI key is refused (no licence): each run ends at that refusal as the code answers it. */
@RunWith(RobolectricTestRunner::class)
class PortraitMatterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * A new 8×8 opaque red bitmap on each call, so each retouch mode in the loop gets a source
     * that no earlier mode has handled.
     */
    private fun bitmap() = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    @Test
    fun checkAuthorizationLogsTheRefusalWithTheExpiryItReads() {
        PortraitMatter.checkAuthorization(context)
        val logged = ShadowLog.getLogsForTag("AppLog").map { it.msg }
        // The membership test needs a log entry equal to the whole message, which ends at its last
        // colon, so nothing follows that colon. The full list of logged messages is the failure
        // text.
        assertTrue(logged.toString(), "AISDK配置授权信息失败，授权有效期至：" in logged)
    }

    @Test
    fun matteAsyncHandsTheSdkErrorToFailCallback() {
        val callback = RetouchCallback()
        var failed: AIError? = null
        var succeeded = false
        callback.succeedCallback = { succeeded = true }
        callback.failCallback = { failed = it }
        // The assertions follow with no wait, so the failure must reach failCallback before
        // matteAsync returns.
        PortraitMatter.matteAsync(context, AIImage(AIData(bitmap())), PortraitMatter.MatterType.head, callback)
        assertEquals(AIError.ErrorCode.OTHER, failed!!.code)
        assertTrue(failed!!.desc, "PORTRAIT_MATTER" in failed!!.desc)
        assertTrue(!succeeded)
    }

    @Test
    fun matteGivesNullWhenNoMatteComesBack() {
        assertNull(PortraitMatter.matte(context, bitmap(), PortraitMatter.MatterType.main))
    }

    @Test
    fun everyRetouchModeReachesTheRefusedSdkAndKeepsTheSource() {
        // Thirteen modes, 0 through 12, each at strength 0.5. Each one must answer null and leave
        // the caller's bitmap unrecycled.
        for (mode in 0..12) {
            val source = bitmap()
            assertNull(PortraitMatter.retouch(context, source, 0.5f, mode))
            assertFalse("mode $mode", source.isRecycled)
        }
    }
}
