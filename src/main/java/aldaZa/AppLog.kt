package aldaZa

import android.util.Log

/**
 * The app's one logger. Callers pass either a message alone or a tag followed by the message
 * parts; a lone message is logged under "AppLog".
 */
object AppLog {
    private const val DEFAULT_TAG = "AppLog"

    /** The path of the image last picked from the gallery (set by the image picker). */
    var imagePath: String? = null

    fun log(vararg parts: Any?) = write(Log.INFO, parts)

    fun info(vararg parts: Any?) = write(Log.INFO, parts)

    fun print(vararg parts: Any?) = write(Log.INFO, parts)

    fun logWithTag(vararg parts: Any?) = write(Log.INFO, parts)

    fun d(vararg parts: Any?) = write(Log.DEBUG, parts)

    fun debug(vararg parts: Any?) = write(Log.DEBUG, parts)

    fun logThread(vararg parts: Any?) = write(Log.DEBUG, parts)

    fun warn(vararg parts: Any?) = write(Log.WARN, parts)

    fun error(vararg parts: Any?) = write(Log.ERROR, parts)

    private fun write(priority: Int, parts: Array<out Any?>) {
        val tagged = parts.size > 1
        val tag = if (tagged) parts[0].toString() else DEFAULT_TAG
        Log.println(priority, tag, parts.drop(if (tagged) 1 else 0).joinToString(" "))
    }
}
