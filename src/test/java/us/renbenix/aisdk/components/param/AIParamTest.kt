/*
 * Checks AIParam.isValid for several library types, using a valid 4 x 4 image unless a case swaps
 * in an empty one.
 */
package us.renbenix.aisdk.components.param

import android.graphics.Bitmap
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.renbenix.aisdk.AISDKDefine.AILibType
import us.renbenix.aisdk.components.data.AIData
import us.renbenix.aisdk.components.data.AIImage

@RunWith(RobolectricTestRunner::class)
class AIParamTest {
    private val image = AIImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))

    @Test
    fun isValidNeedsAValidImageAValidSubParamAndItsModels() {
        // An AIImage wrapping AIData of null must make even a DEEP_RETOUCH param invalid.
        assertFalse(AIParam(AILibType.DEEP_RETOUCH, AIImage(AIData(null))).isValid)
        assertTrue(AIParam(AILibType.DEEP_RETOUCH, image).isValid)
        // PORTRAIT_MATTER gets an AIParamPortraitMatter subparam. It is valid only once at least
        // one model name has been added.
        val matter = AIParam(AILibType.PORTRAIT_MATTER, image)
        assertTrue(matter.subParam is AIParamPortraitMatter)
        assertFalse(matter.isValid)
        matter.models.add("portrait.model")
        assertTrue(matter.isValid)
        // INPAINT with the same valid image must be invalid.
        assertFalse(AIParam(AILibType.INPAINT, image).isValid)
        // Clearing subParam leaves a DEEP_RETOUCH param valid, so a null subparam does not fail
        // the check by itself.
        assertTrue(AIParam(AILibType.DEEP_RETOUCH, image).also { it.subParam = null }.isValid)
    }
}
