package example

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.renderer.FlutterRenderer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The Flutter engine's part, under Robolectric: one activity, every plug-in attached to it (engine,
 * then activity), platform views created when asked, and channel calls delivered with their reply
 * awaited on the main looper. Permission requests are answered from [granted].
 */
class EngineHost(plugins: List<FlutterPlugin>, private val granted: Set<String> = emptySet()) {
    val messenger = DartExecutor()
    val textures = FlutterRenderer()
    val platformViews = PlatformViewRegistry()
    val activity: FlutterActivity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    private var answeredRequest: Any? = null

    init {
        val binding = FlutterPlugin.FlutterPluginBinding(
            RuntimeEnvironment.getApplication(), messenger, textures, platformViews
        )
        plugins.forEach { it.onAttachedToEngine(binding) }
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activity) }
    }

    /** What the Dart side would receive; [done] stays false while the call is pending. */
    class Reply : MethodChannel.Result {
        @Volatile var done = false
        @Volatile var value: Any? = null
        @Volatile var error: String? = null
        @Volatile var notImplemented = false

        override fun success(result: Any?) { value = result; done = true }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            error = "$errorCode: $errorMessage"; done = true
        }

        override fun notImplemented() { notImplemented = true; done = true }
    }

    /** Delivers the call and waits up to [timeoutMs] for its reply, answering permission requests. */
    fun call(channel: String, method: String, arguments: Any? = null, timeoutMs: Long = 10_000): Reply {
        val reply = Reply()
        messenger.invokeMethod(channel, MethodCall(method, arguments), reply)
        await(timeoutMs) { reply.done }
        return reply
    }

    /** Runs the main looper and answers permission requests until [ready] or the deadline. */
    fun await(timeoutMs: Long, ready: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            answerPermissionRequest()
            if (ready() || System.currentTimeMillis() > deadline) return
            Thread.sleep(5)
        }
    }

    fun createView(viewType: String, id: Int, args: Any? = null): PlatformView? =
        platformViews.createView(viewType, activity, id, args)

    /**
     * The gallery's part: adds [image] to the media store and answers the last activity started for
     * a result with its URI (null [image]: a result with no URI).
     */
    fun pick(image: File?) {
        val uri = image?.let {
            val values = ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, it.name) }
            val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            activity.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { row ->
                row.moveToFirst()
                it.copyTo(File(row.getString(0)), overwrite = true)
            }
            uri
        }
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun answerPermissionRequest() {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === answeredRequest) return
        answeredRequest = request
        val permissions = request.requestedPermissions
        val results = IntArray(permissions.size) {
            if (permissions[it] in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        shadowOf(activity.application).grantPermissions(*permissions.filter { it in granted }.toTypedArray())
        activity.onRequestPermissionsResult(request.requestCode, permissions, results)
    }
}
