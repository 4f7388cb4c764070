/*
 * Keeps, in the private "permission_record" SharedPreferences, boolean flags that
 * PermissionChecker sets when it sends camera or storage permission requests.
 */
package aldaZa

import android.content.Context
import android.content.SharedPreferences

internal object PermissionPrefs {
    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "permission_record",
            Context.MODE_PRIVATE
        )
    }

    fun setCameraPermissionRequested(context: Context, requested: Boolean) {
        val edit = PermissionPrefs.getPrefs(context).edit()
        edit.putBoolean("key_camera_permission_request", requested)
        // apply() updates the in-memory values at once and writes to disk in the background.
        edit.apply()
    }

    /**
     * Returns false when the key was never written, meaning no camera request was recorded.
     */
    fun isCameraPermissionRequested(context: Context): Boolean {
        return PermissionPrefs.getPrefs(context)
            .getBoolean("key_camera_permission_request", false)
    }

    fun setStoragePermissionRequested(context: Context, requested: Boolean) {
        val edit = PermissionPrefs.getPrefs(context).edit()
        edit.putBoolean("key_read_external_storage_permission_request", requested)
        edit.apply()
    }

    /**
     * Reads the same key that setStoragePermissionRequested writes, so it reflects a request for
     * either storage permission.
     */
    fun isReadStoragePermissionRequested(context: Context): Boolean {
        return PermissionPrefs.getPrefs(context)
            .getBoolean("key_read_external_storage_permission_request", false)
    }
}
