/*
 * Reads a whole text file into one String, joining its lines with the platform line separator, so
 * the original line terminators are replaced and no trailing separator is added. readFile turns a
 * path into a File through FileChecker.toFile and passes it to readText with no encoding. readText
 * returns null when FileChecker.canRead rejects the file or when an IOException occurs. It closes
 * the reader on every path.
 */
package unity.embed

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

object TextFileReader {
    /**
     * Text inserted between lines, read once from the system property, typically "\n" on Android.
     */
    private val lineSeparator = System.getProperty("line.separator")

    /**
     * 读取文本文件
     *
     * @param filePath 文件路径
     * @return 文件内容
     */
    @JvmStatic
    fun readFile(filePath: String): String? {
        return readText(FileChecker.toFile(filePath), null)
    }

    @JvmStatic
    fun readText(file: File?, encoding: String?): String? {
        // Nothing is opened when FileChecker.canRead rejects the file.
        if (!FileChecker.canRead(file)) {
            return null
        }
        var bufferedReader: BufferedReader? = null
        try {
            // A null or whitespace-only encoding uses the default charset. An unknown charset name
            // throws UnsupportedEncodingException, which is an IOException, so the method returns
            // null.
            bufferedReader =
                    if (isBlank(encoding)) BufferedReader(InputStreamReader(FileInputStream(file)))
                    else BufferedReader(
                            InputStreamReader(
                                    FileInputStream(file),
                                    encoding
                            )
                    )
            val stringBuilder = StringBuilder()

            var line: String? = null
            // Only lines after the first get a separator in front. For "a\nb\n" the result is "a"
            // + separator + "b", and an empty file gives "".
            if (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
                while (bufferedReader.readLine().also { line = it } != null) {
                    stringBuilder.append(lineSeparator).append(line)
                }
            }
            return stringBuilder.toString()
        } catch (e: IOException) {
            // The error is only logged, and control falls through to return null.
            e.printStackTrace()
        } finally {
            // Runs on success and failure alike. bufferedReader is still null if opening failed,
            // and closeQuietly skips null entries.
            IoUtils.closeQuietly(bufferedReader)
        }
        return null
    }

    /**
     * True for null, "" or only whitespace characters, such as " \t".
     */
    private fun isBlank(str: String?): Boolean {
        if (str == null) return true

        val strLen = str.length
        for (i in 0 until strLen) {
            if ((Character.isWhitespace(str[i]) == false)) {
                return false
            }
        }
        return true
    }
}
