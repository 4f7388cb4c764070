package unity.embed

import java.io.Closeable
import java.io.IOException

object IoUtils {
    /**
     * Closes each of 'closeables', ignoring any IOException. Null entries are skipped.
     */
    @JvmStatic
    fun closeQuietly(vararg closeables: Closeable?) {
        // Every close is attempted even after an earlier IOException; other exceptions still
        // propagate.
        closeables.filterNotNull().forEach {
            try {
                it.close()
            } catch (ignored: IOException) {
            }
        }
    }
}
