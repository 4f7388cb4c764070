package unity.embed

import java.io.File

/**
 * The file checks that the resource readers make before they open a path.
 */
object FileChecker {
    @JvmStatic
    fun exists(path: String?): Boolean = path != null && File(path).exists()

    /** A file that exists, is a file and can be read; null is none. */
    @JvmStatic
    fun canRead(file: File?): Boolean = file != null && file.isFile && file.canRead()

    /** Null for a null or blank path. */
    @JvmStatic
    fun toFile(path: String?): File? = if (path.isNullOrBlank()) null else File(path)
}
