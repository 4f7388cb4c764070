package util

object PermissionHelper {
    /** True when [permission] is one of the [permissions] of a permission result. */
    fun containsPermission(permissions: Array<String>, permission: String): Boolean =
        permissions.contains(permission)
}
