/*
 * Marks the path's file for deletion at JVM exit, ignoring isSaved.
 */
package app.unity.flutter

import java.io.File

internal object DeleteOnExitLambda : ((String, Boolean) -> Unit) {
    override fun invoke(path: String, isSaved: Boolean) {
        File(path).deleteOnExit()
    }
}
