package example

import TelraNor.StatsPlugin
import aldaZa.PgCommonParamsPlugin
import app.camera.PgCameraPlugin
import app.imageeditor.PgImageEditorPlugin
import app.pay.PayPlugin
import com.renbenix.pg_unity_view.PgUnityViewPlugin
import imagepicker.ImagePickerPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import renneLix.AlbumPlugin
import share.plugin.SharePlugin
import tordavia.plugin.UniversalDetectorPlugin

/**
 * The example start: attaches every plug-in to one activity and delivers the calls of a calls file,
 * printing each reply. Run: mvn test -Dtest=Example -Dcalls=example/calls/common.txt
 * [-Dgrant=android.permission.CAMERA,...] [-Dwait=<ms a reply is awaited, 5000>]. A calls file line is `<channel> <method> [<json>]`; a
 * JSON string "@<path>" is that file's bytes. `view <type> <id> [<json>]` creates a platform view.
 * `pick [<image path>]` answers the last activity started for a result with that image (none: no
 * URI), as the gallery does, and prints the reply of the call left pending.
 * Lines starting with # are skipped. byte[] replies are written under target/example-out/.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val out = File("target/example-out").apply { mkdirs() }
    private var written = 0
    private var pending: Pair<String, EngineHost.Reply>? = null

    @Test
    fun run() {
        val calls = File(System.getProperty("calls") ?: error("give -Dcalls=<calls file>"))
        val granted = System.getProperty("grant").orEmpty().split(',').filter { it.isNotBlank() }.toSet()
        val wait = (System.getProperty("wait") ?: "5000").toLong()
        val host = EngineHost(plugins(), granted)
        calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val parts = line.split(Regex("\\s+"), limit = if (line.startsWith("view ")) 4 else 3)
            val json = parts.last().takeIf { parts.size > 2 }?.let { toArgument(JSONTokener(it).nextValue()) }
            if (parts[0] == "view") {
                println("view ${parts[1]} #${parts[2]}: " + host.createView(parts[1], parts[2].toInt(), json.takeIf { parts.size > 3 }))
            } else if (parts[0] == "pick") {
                host.pick(parts.getOrNull(1)?.let(::File))
                pending?.let { (name, reply) -> host.await(wait) { reply.done }; println("$name -> " + describe(name, reply)) }
            } else {
                val reply = host.call(parts[0], parts[1], json, wait)
                if (!reply.done) pending = "${parts[0]}.${parts[1]}" to reply
                println("${parts[0]}.${parts[1]} -> " + describe(parts[1], reply))
                shadowOf(host.activity.application).nextStartedActivity?.let { println("  started $it") }
            }
        }
    }

    /** Every plug-in of the job list that is in the build. */
    private fun plugins() = listOf<FlutterPlugin>(
        PgCommonParamsPlugin(),
        UniversalDetectorPlugin(),
        PgImageEditorPlugin(),
        StatsPlugin(),
        PayPlugin(),
        SharePlugin(),
        PgUnityViewPlugin(),
        AlbumPlugin(),
        ImagePickerPlugin(),
        PgCameraPlugin(),
    )

    private fun describe(name: String, reply: EngineHost.Reply) = when {
        !reply.done -> "pending"
        reply.notImplemented -> "notImplemented"
        reply.error != null -> "error ${reply.error}"
        else -> "success ${show(name, reply.value)}"
    }

    private fun toArgument(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { toArgument(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toArgument(value.get(it)) }
        is String -> if (value.startsWith("@")) File(value.substring(1)).readBytes() else value
        else -> value
    }

    private fun show(name: String, value: Any?): String = when (value) {
        is ByteArray -> {
            val file = File(out, "${++written}-$name.bin")
            file.writeBytes(value)
            "byte[${value.size}] written to $file"
        }
        is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${show("${name}-${it.key}", it.value)}" }
        is List<*> -> value.joinToString(", ", "[", "]") { show(name, it) }
        else -> value.toString()
    }
}
