/*
 * Extracts a zip archive from the app's assets into a directory on disk. Entries are read one
 * after another from a ZipInputStream. Directory entries are created with mkdir, and file entries
 * are copied through a 1 MiB buffer until that entry's data ends.
 */
package unity.embed

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUnpacker {
    private val TAG = ZipUnpacker::class.java.simpleName

    @Throws(IOException::class)
    fun unzip(context: Context, assetName: String, outputDirectory: String) {
        val targetDirectory = File(outputDirectory)
        // Missing parent directories are created too. The result of mkdirs is ignored.
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs()
        }

        val inputStream = context.assets.open(assetName)
        val zipInputStream = ZipInputStream(inputStream)
        // The zip stream, and the asset stream under it, are closed however the unpacking ends.
        zipInputStream.use {
            var zipEntry = zipInputStream.nextEntry
            // One buffer is reused for every entry.
            val buffer = ByteArray(1024 * 1024)

            while (zipEntry != null) {
                if (!zipEntry.isDirectory) {
                    // The entry's stored name is appended as is, so "a/b.txt" lands at
                    // outputDirectory/a/b.txt.
                    val targetFile = File(outputDirectory + File.separator + zipEntry.name)
                    // An existing file is kept, and FileOutputStream then truncates it, so it is
                    // overwritten.
                    targetFile.createNewFile()
                    FileOutputStream(targetFile).use { fileOutputStream ->
                        var count: Int
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while (zipInputStream.read(buffer).also { count = it } > 0) {
                            fileOutputStream.write(buffer, 0, count)
                        }
                    }
                } else {
                    val dir =
                            File(
                                    outputDirectory + File.separator + zipEntry.name
                            )
                    // mkdir creates only the last path level, so parent directories must already
                    // exist.
                    dir.mkdir()
                }
                // Moves to the next entry; null ends the loop.
                zipEntry = zipInputStream.nextEntry
            }
        }
    }
}
