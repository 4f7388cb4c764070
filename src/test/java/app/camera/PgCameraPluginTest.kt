/*
 * Sends permission requests over the "idcamera/pg_camera" channel and checks the numeric answer: 1
 * when camera is granted, 4 on a plain denial, 2 once a rationale should be shown, and 0 when
 * PermissionPrefs has been cleared.
 */
package app.camera

import aldaZa.PermissionPrefs
import android.Manifest
import example.EngineHost
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PgCameraPluginTest {
    /**
     * beforeAnswer runs after the call is sent but before the wait of up to 1000 ms for the reply,
     * so it can change state while the request is outstanding.
     */
    private fun answer(host: EngineHost, method: String = "requestCameraPermission", beforeAnswer: () -> Unit = {}): Any? {
        val reply = EngineHost.Reply()
        host.messenger.invokeMethod("idcamera/pg_camera", MethodCall(method, null), reply)
        beforeAnswer()
        host.await(1000) { reply.done }
        return reply.value
    }

    @Test
    fun grantedCameraIsAnswered1() {
        val host = EngineHost(listOf(PgCameraPlugin()), setOf(Manifest.permission.CAMERA))
        assertEquals(1, answer(host))
        // A second request while granted still answers 1.
        assertEquals(1, answer(host))
    }

    @Test
    fun deniedIsAnswered4Then2WithRationaleAnd0WhenNeverAskedBefore() {
        val host = EngineHost(listOf(PgCameraPlugin()))
        assertEquals(4, answer(host))
        // requestStoragePermissions is denied the same way and also answers 4.
        assertEquals(4, answer(host, "requestStoragePermissions"))
        shadowOf(host.activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        assertEquals(2, answer(host))
        // commit writes the cleared prefs synchronously during the pending request, and the answer
        // is then 0 instead of 2.
        assertEquals(0, answer(host) { PermissionPrefs.getPrefs(host.activity).edit().clear().commit() })
    }
}
