/*
 * Checks that an AIImage built from a file path takes its orientation from the file's EXIF tag.
 * The test writes a 4 x 2 JPEG into the app cache. For each case it rewrites only the orientation
 * tag and builds a fresh AIImage.
 */
package us.renbenix.aisdk

import android.graphics.Bitmap
import android.media.ExifInterface
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import us.renbenix.aisdk.AISDKDefine.AIImageOrientation
import us.renbenix.aisdk.components.data.AIImage

@RunWith(RobolectricTestRunner::class)
class AISDKDefineTest {

    @Test
    fun anImageFileTakesItsOrientationFromItsExifTag() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "oriented.jpg")
        file.outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The freshly written JPEG has no orientation tag yet, and it must read as UP.
        assertEquals(AIImageOrientation.UP, AIImage(file.path).orientation)
        // The eight EXIF orientations map to the enum's rotations and mirrors. 9 lies outside
        // EXIF's 1..8 and must fall back to UP.
        val expected = listOf(
            ExifInterface.ORIENTATION_NORMAL to AIImageOrientation.UP,
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL to AIImageOrientation.UP_MIRRORED,
            ExifInterface.ORIENTATION_ROTATE_180 to AIImageOrientation.DOWN,
            ExifInterface.ORIENTATION_FLIP_VERTICAL to AIImageOrientation.DOWN_MIRRORED,
            ExifInterface.ORIENTATION_TRANSPOSE to AIImageOrientation.LEFT_MIRRORED,
            ExifInterface.ORIENTATION_ROTATE_90 to AIImageOrientation.RIGHT,
            ExifInterface.ORIENTATION_TRANSVERSE to AIImageOrientation.RIGHT_MIRRORED,
            ExifInterface.ORIENTATION_ROTATE_270 to AIImageOrientation.LEFT,
            9 to AIImageOrientation.UP,
        )
        for ((tag, orientation) in expected) {
            // saveAttributes rewrites the file in place, so each pass reads only the tag set just
            // before it.
            ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$tag"); saveAttributes() }
            assertEquals("tag $tag", orientation, AIImage(file.path).orientation)
        }
    }
}
