/*
 * Checks and requests, for an Activity, the camera permission and the two external storage
 * permissions. Each request method collects the permissions not yet granted, asks the system for
 * them under its own request code (100 for camera, 200 for storage), records the request in
 * PermissionPrefs and returns false. It returns true when nothing is missing. The has-methods only
 * read the current grant state. Below API level 23 (M), where permissions are granted at install,
 * every method returns true.
 */
package aldaZa

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

object PermissionChecker {
    /**
     * A false result means a system prompt was launched, so the caller must wait for the result
     * delivered to the Activity under code 100 instead of treating the camera as usable.
     */
    fun requestCameraPermission(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val toRequest: MutableList<String?> = ArrayList()
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(Manifest.permission.CAMERA)
            }
            if (!toRequest.isEmpty()) {
                val permissions: Array<String?> = toRequest.toTypedArray<String?>()
                activity.requestPermissions(permissions, 100)
                // The flag is written only when a request is actually sent, so an already granted
                // permission leaves the stored flag unchanged.
                PermissionPrefs.setCameraPermissionRequested(activity, true)
                return false
            }
        }
        return true
    }

    fun hasCameraPermission(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /**
     * Both permissions go in one call so a single prompt covers them; for example, read granted
     * and write denied sends only WRITE_EXTERNAL_STORAGE with code 200.
     */
    fun requestStoragePermissions(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val toRequest: MutableList<String?> = ArrayList()
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (!toRequest.isEmpty()) {
                val permissions: Array<String?> = toRequest.toTypedArray<String?>()
                activity.requestPermissions(permissions, 200)
                // One flag is set for the pair, whichever of the two was missing.
                PermissionPrefs.setStoragePermissionRequested(activity, true)
                return false
            }
        }
        return true
    }

    fun hasStoragePermissions(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasReadPermission: Boolean =
                activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            val hasWritePermission: Boolean =
                activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            // Both must be granted, so one denial yields false.
            return hasReadPermission && hasWritePermission
        }
        return true
    }
}
