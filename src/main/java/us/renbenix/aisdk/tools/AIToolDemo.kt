package us.renbenix.aisdk.tools

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import us.renbenix.aisdk.AISDKDefine
import us.renbenix.aisdk.components.data.AIDetectionInfo
import us.renbenix.aisdk.components.data.AIFaceDetectionInfo
import us.renbenix.aisdk.components.data.AIImage

/**
 * Helpers for copying model assets, blending results for display and converting between Bitmap and
 * AIImage formats.
 */
class AIToolDemo {
    private var SDK_DIR = "PGAIFiles"

    /**
     * 拷贝模型文件
     *
     * @param assetsFile the file to copy
     * @return the destination path
     */
    fun copyModelTo(context: Context, assetsFile: String): String? {
        val assetManager = context.applicationContext.assets
        val externalFilePath =
            context.applicationContext.getExternalFilesDir(SDK_DIR) ?: return null
        val destPath = externalFilePath.absolutePath + "/" + assetsFile
        val file = File(destPath)
        // An existing file is returned as it is. Its content is never compared with the asset or
        // copied again.
        if (file.exists()) {
            return destPath
        }

        //先判断文件的目录是否存在
        val externalFileParent = file.parentFile ?: return null
        // A parent path that exists as a plain file cannot hold the model, so the copy gives up.
        if (externalFileParent.exists()) {
            if (!externalFileParent.isDirectory) {
                return null
            }
        } else {
            if (!externalFileParent.mkdirs()) {
                return null
            }
        }

        var inputStream: BufferedInputStream
        try {
            // A missing asset makes open throw IOException, which returns null before any output
            // file is created.
            inputStream = BufferedInputStream(assetManager.open(assetsFile, AssetManager.ACCESS_BUFFER))
        } catch (e: IOException) {
            return null
        }

        var outputStream: BufferedOutputStream? = null
        try {
            outputStream = BufferedOutputStream(FileOutputStream(file))
            var numBytesRead: Int
            // Copies in 8192-byte chunks. read returns -1 only at the end of the asset.
            val buf = ByteArray(8192)
            do {
                numBytesRead = inputStream.read(buf)
                if (numBytesRead == -1) {
                    break
                }
                outputStream.write(buf, 0, numBytesRead)
            } while (true)
            outputStream.flush()
            closeIO(inputStream)
        } catch (e: Exception) {
            closeIO(outputStream)
            closeIO(inputStream)
            // A partial copy would pass for the model at the next exists() check.
            file.delete()
            return null
        } catch (e: Throwable) {
            closeIO(outputStream)
            closeIO(inputStream)
            throw e
        }

        // closeIO ignores null and swallows IOException. Closing the input stream again after the
        // close in the try block has no effect.
        closeIO(outputStream)
        closeIO(inputStream)
        return destPath
    }

    /**
     * Best-effort close. A null argument or an IOException from close is ignored.
     */
    private fun closeIO(closeable: Closeable?) {
        if (closeable == null) {
            return
        }
        try {
            closeable.close()
        } catch (ignored: IOException) {
        }

    }

    /**
     * 获取模型存放的路径
     *
     * @param lib the function id
     * @return the list of path for model
     */
    fun getModelPath(lib: AISDKDefine.AILibType): ArrayList<String> {
        // Model paths are resolved under the "models/" root.
        return nGetModelFiles(lib, "models/")
    }

    private external fun nGetModelFiles(type: AISDKDefine.AILibType, rootPath: String): ArrayList<String>

    /**
     * 绘制多张检测图
     * @return 返回值已经绘制[points,rect, score]的图片
     */
    external fun blendDetection(
        src: AIImage,
        regions: Array<AIDetectionInfo>?,
        images: Array<AIImage>?,
        enablePoints: Boolean,
        enableRect: Boolean
    ): AIImage

    /**
     * 绘制人脸
     * @return 绘制过的图片
     */
    external fun blendFaces(image: AIImage, faces: Array<AIFaceDetectionInfo>): AIImage

    /**
     * 将mask混合进原图
     */
    external fun blendMask(src: AIImage, mask: AIImage): AIImage

    /**
     * 混合mask
     *
     * @param mask COL_GRAY
     * @return 把mask绘制到一张指定大小的彩色图片中
     */
    external fun blendMaskOnly(mask: AIImage, width: Int, height: Int): AIImage

    external fun blendOpacity(src: AIImage, dst: AIImage, opacity: Float): AIImage

    /**
     * 将AIImage转换为Bitmap对象
     *
     * 注意：可能返回null
     * @param src the src image
     * @param image 待转换的图像
     * @return 处理后的图片
     */
    fun getBitmap(src: AIImage, image: AIImage?, isOnly: Boolean): Bitmap? {
        // A null or invalid image gives null instead of an empty bitmap.
        if (image == null || !image.isValid()) {
            return null
        }

        val aiToolDemo = AIToolDemo()
        var blend: AIImage = image
        // Gray masks are first drawn into a colour image, either alone at src's size or blended
        // over src.
        if (blend.format() == AISDKDefine.AIColorFormat.COL_GRAY) {
            blend = if (isOnly) {// 仅仅展示mask
                aiToolDemo.blendMaskOnly(image, src.width(), src.height())
            } else {// mask与原图混合
                aiToolDemo.blendMask(src, image)
            }
        }

        val toolMat = AIToolMat()
        val data = blend.data// bytes
        // An ARGB_8888 bitmap stores its pixels as R, G, B, A bytes, so the data is converted to
        // RGBA before copying.
        val finalData = toolMat.getFormattedData(data, AISDKDefine.AIColorFormat.COL_RGBA)
        if (!finalData.isValid()) {
            return null
        }

        // Size comes from blend, whose data is copied (a gray mask drawn alone takes src's size).
        // copyPixelsFromBuffer throws if the buffer holds fewer bytes than width × height × 4.
        val resultBitmap = Bitmap.createBitmap(blend.width(), blend.height(), Bitmap.Config.ARGB_8888)
        resultBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(finalData.bytes))
        return resultBitmap
    }

    /**
     * 返回进程的CPU使用率
     *
     * @return cpu
     */
    external fun cpuUage(): Double

    /**
     * 返回进程的内存使用情况
     *
     * @return 内存
     */
    external fun memoryUsage(): Long

    /**
     * 开始检测CPU使用率
     */
    external fun beginDetectCpuUsage()

    /**
     * 获取Image的颜色格式
     *
     * @param bitmap 图像数据
     * @return 颜色格式
     */
    fun getBitmapConfigToColorFormat(bitmap: Bitmap): AISDKDefine.AIColorFormat {

        // Only ARGB_8888 and ALPHA_8 are mapped. Every other config gives COL_UNSUPPORTED.
        // ARGB_8888 holds its bytes in memory as R, G, B, A.
        if (bitmap.config == Bitmap.Config.ARGB_8888) {
            return AISDKDefine.AIColorFormat.COL_RGBA

        } else if (bitmap.config == Bitmap.Config.ALPHA_8) {
            return AISDKDefine.AIColorFormat.COL_GRAY
        }
        return AISDKDefine.AIColorFormat.COL_UNSUPPORTED
    }

    /**
     * 颜色格式转bitmap的图片格式
     */
    fun getColorFormatToBitmapConfig(format: AISDKDefine.AIColorFormat): Bitmap.Config? {
        // Reverse of the mapping above. Formats other than gray and RGBA give null.
        if (format == AISDKDefine.AIColorFormat.COL_GRAY) {
            return Bitmap.Config.ALPHA_8
        } else if (format == AISDKDefine.AIColorFormat.COL_RGBA) {
            return Bitmap.Config.ARGB_8888
        }
        return null
    }
}
