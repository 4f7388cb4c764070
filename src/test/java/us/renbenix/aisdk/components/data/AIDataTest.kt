/*
 * Checks that an ARGB_8888 bitmap is described as COL_RGBA both by AIData and by AIToolDemo's
 * conversion, and that converting COL_RGBA back gives ARGB_8888.
 */
package us.renbenix.aisdk.components.data

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.renbenix.aisdk.AISDKDefine.AIColorFormat
import us.renbenix.aisdk.tools.AIToolDemo

@RunWith(RobolectricTestRunner::class)
class AIDataTest {

    @Test
    fun anArgbBitmapIsDescribedByItsMemoryLayoutRgba() {
        // (Robolectric's legacy bitmaps copy no ALPHA_8 pixels, so the gray case is not run here.)
        val colour = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        // ARGB_8888 lays each pixel out in memory as R, G, B, A bytes, so the expected format is
        // RGBA, not ARGB.
        assertEquals(AIColorFormat.COL_RGBA, AIData(colour).format)
        assertEquals(AIColorFormat.COL_RGBA, AIToolDemo().getBitmapConfigToColorFormat(colour))
        assertEquals(Bitmap.Config.ARGB_8888, AIToolDemo().getColorFormatToBitmapConfig(AIColorFormat.COL_RGBA))
    }
}
