/*
 * Drives the image picker plugin's pickImage over "plugins.flutter.io/image_picker" in a
 * Robolectric engine host. pickImage() sends the call with a shared reply object. The tests then
 * read the requested permissions and the started activity through Robolectric's activity shadow,
 * feed a result back and wait for the reply. Source 1 picks from the gallery and 0 from the
 * camera.
 */
package imagepicker

import aldaZa.AppLog
import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import example.EngineHost
import io.flutter.plugin.common.MethodCall
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImagePickerPluginTest {
    private val host = EngineHost(listOf(ImagePickerPlugin()))
    private val reply = EngineHost.Reply()

    private fun pickImage(source: Int) {
        host.messenger.invokeMethod("plugins.flutter.io/image_picker", MethodCall("pickImage", mapOf("source" to source)), reply)
        host.await(0) { false }
    }

    /**
     * The permissions of the last request, in the order the plugin asked for them.
     */
    private fun requested() = shadowOf(host.activity).lastRequestedPermission.requestedPermissions.toList()

    @Test
    fun galleryPickAsksStorageAndAnswersThePickedPath() {
        pickImage(1)
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), requested())
        assertEquals(Intent.ACTION_PICK, shadowOf(host.activity).peekNextStartedActivityForResult().intent.action)
        // A call answered at once while the gallery is open leaves the pick pending.
        assertTrue(host.call("plugins.flutter.io/image_picker", "getPlatformVersion").done)
        assertFalse(reply.done)
        host.pick(File("example/photo.jpg"))
        host.await(1000) { reply.done }
        // The reply must be the path held in AppLog.imagePath, and the file there must hold the
        // same bytes as the picked photo.
        assertEquals(AppLog.imagePath, reply.value)
        assertArrayEquals(File("example/photo.jpg").readBytes(), File(reply.value as String).readBytes())
    }

    @Test
    fun cameraPickAsksCameraPermission() {
        pickImage(0)
        assertEquals(listOf(Manifest.permission.CAMERA), requested())
        // No result is fed back for the camera, so the reply must still be open.
        assertFalse(reply.done)
    }

    @Test
    fun resultWithNoUriIsAnError() {
        pickImage(1)
        host.pick(null)
        // A gallery result with no URI must be answered with this exact error message.
        assertEquals("pickImage: The ImageUri is Null", reply.error)
    }

    @Test
    fun uriWithNoMediaRowIsAnError() {
        pickImage(1)
        val request = shadowOf(host.activity).nextStartedActivityForResult
        // The test relies on the media store having no image row with id 4242, so this URI points
        // at nothing.
        val missing = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 4242)
        // Answers the plugin's own request code with RESULT_OK and the missing URI, as the gallery
        // would.
        shadowOf(host.activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, Intent().setData(missing))
        host.await(1000) { reply.done }
        // Only the "pickImage: " prefix is fixed, and the rest of the message is not checked.
        assertTrue(reply.error, reply.error!!.startsWith("pickImage: "))
    }
}
