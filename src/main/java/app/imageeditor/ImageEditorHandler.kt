/*
 * Bridges a Flutter method channel to Android bitmap work. onMethodCall maps each method name to a
 * handler, which reads typed arguments from the MethodCall and usually launches a coroutine on
 * editorScope that holds the MethodChannel.Result and replies later. A few handlers reply at once
 * on the calling thread instead: requestPermissions, getImageExifInfo, a missing compression value
 * and incomplete scaleWithTarget arguments. The scale handlers decode the bitmap first to size the
 * output, then produce bytes on Dispatchers.IO and reply on Dispatchers.Main. Many coroutine
 * functions receive the handler itself, and the class also offers internal helpers to save bitmaps
 * into the cache directory, encode PNG or size-bounded JPEG, and blur then resize through
 * RenderScript intrinsics.
 */
package app.imageeditor

import aldaZa.AppLog

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.ScriptIntrinsicResize
import android.renderscript.Type
import android.util.Log

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import us.renbenix.aiclient.AIClient

/**
 * Method-channel handler. activity stays mutable so it can be swapped after construction, and
 * editorScope is the scope that all asynchronous handlers launch on.
 */
class ImageEditorHandler(
    private val appContext: Context,
    var activity: Activity?,
    private val imageJob: Job,
    private val editorScope: CoroutineScope,
) : MethodChannel.MethodCallHandler {

    /**
     * The context this handler was created with.
     */
    fun getAppContext(): Context {
        return appContext
    }

    /**
     * Any method name outside the table, including a null one, is answered with notImplemented, so
     * the Dart side gets a MissingPluginException rather than a silent hang.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val method = call.method
        if (method != null) {
            when (method) {
                "requestPermissions" -> handleRequestPermissions(result)
                "getImageOptions" -> handleGetImageOptions(call, result)
                "dealImageNOColor" -> handleDealImageNoColor(call, result)
                "dealImageBGColor" -> handleDealImageBgColor(call, result)
                "compressImage" -> handleCompressImage(call, result)
                "aiSalientMatter" -> handleAiSalientMatter(call, result)
                "faceRestoration" -> handleFaceRestoration(call, result)
                "deepRetouch" -> handleDeepRetouch(call, result)
                "getImageSize" -> handleGetImageSize(call, result)
                "fixImageOrientation" -> handleFixImageOrientation(call, result)
                "cropImage" -> handleCropImage(call, result)
                "getAiSDKExpiredTime" -> result.success(AIClient().readExpireOn())
                "scaleWithMax" -> handleScaleWithMax(call, result)
                "scaleWithTarget" -> handleScaleWithTarget(call, result)
                "customCropAndCompressImage" -> handleCustomCropAndCompress(call, result)
                "mirrorImage" -> handleMirrorImage(call, result)
                "getImageExifInfo" -> handleGetImageExifInfo(call, result)
                "scaleImage" -> handleScaleImage(call, result)
                else -> result.notImplemented()
            }
        } else {
            result.notImplemented()
        }
    }

    /**
     * Answers true at once, with no permission request made here.
     */
    private fun handleRequestPermissions(result: MethodChannel.Result) {
        result.success(true)
    }

    private fun handleGetImageOptions(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String?>("path")
        editorScope.launch { imageOptionsCoroutine(path, result) }
    }

    private fun handleDealImageNoColor(call: MethodCall, result: MethodChannel.Result) {
        val oringinalData = call.argument<ByteArray?>("oringinalData")
        val data = call.argument<ByteArray?>("data")
        editorScope.launch { dealImageNoColorCoroutine(oringinalData, data, this@ImageEditorHandler, result) }
    }

    private fun handleDealImageBgColor(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray?>("data")
        val colorUp = call.argument<String?>("colorUp")
        val colorDown = call.argument<String?>("colorDown")
        editorScope.launch { dealImageWithBgColor(data, colorUp!!, colorDown!!, result) }
    }

    private fun handleCompressImage(call: MethodCall, result: MethodChannel.Result) {
        val args = call.argument<ByteArray?>("data")
        val compression = call.argument<Any?>("compression")
        AppLog.log("compressImage", "compression: $compression")
        if (compression != null) {
            // The channel value is scaled by 100 before it is passed on as a size in KB, so a
            // compression of 0.5 becomes 50.0. A non-numeric value fails the Number cast on the
            // calling thread.
            val compressionKb = (compression as Number).toDouble() * 100
            editorScope.launch { compressImageCoroutine(compressionKb, args, result) }
        } else {
            // With no compression value, the reply is null, sent at once on this platform thread.
            result.success(null)
        }
    }

    /**
     * Both arguments may be null here; they are passed unchecked to aiMattingLauncher together
     * with this handler.
     */
    private fun handleAiSalientMatter(call: MethodCall, result: MethodChannel.Result) {
        val imgByte = call.argument<ByteArray?>("imageData")
        val matterType: String? =
            call.argument<String?>("aiMatterType")
        editorScope.launch { aiMattingLauncher(imgByte, matterType, this@ImageEditorHandler, result) }
    }

    private fun handleFaceRestoration(call: MethodCall, result: MethodChannel.Result) {}

    private fun handleDeepRetouch(call: MethodCall, result: MethodChannel.Result) {
        val imgByte = call.argument<ByteArray?>("imageData")
        // The value must arrive as a Dart double and the function as a Dart int, because
        // argument<T> only casts and does not convert.
        val value = call.argument<Double?>("value")
        val type = call.argument<Int?>("function")
        editorScope.launch { deepRetouchCoroutine(imgByte, this@ImageEditorHandler, value, type, result) }
    }

    private fun handleGetImageSize(call: MethodCall, result: MethodChannel.Result) {
        // The whole argument payload, not a map entry, must be the image bytes; anything else
        // throws ClassCastException before any coroutine starts.
        val args = call.arguments as ByteArray
        editorScope.launch { imageSizeCoroutine(args, result) }
    }

    private fun handleFixImageOrientation(call: MethodCall, result: MethodChannel.Result) {
        val args = call.argument<ByteArray?>("data")
        editorScope.launch { fixImageOrientationCoroutine(args, this@ImageEditorHandler, result) }
    }

    private fun handleCropImage(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String?>("path")
        val isJPG = call.argument<Boolean?>("isJPG")
        var left = 0
        var top = 0
        var width = 0
        var height = 0
        // Each bound that is absent stays at 0, but one that is present with a null value throws
        // on !!.
        if (call.hasArgument("left")) {
            left = call.argument<Number?>("left")!!.toInt()
        }
        if (call.hasArgument("top")) {
            top = call.argument<Number?>("top")!!.toInt()
        }
        if (call.hasArgument("width")) {
            width = call.argument<Number?>("width")!!.toInt()
        }
        if (call.hasArgument("height")) {
            height = call.argument<Number?>("height")!!.toInt()
        }
        // Pulls a negative origin back to the edge and shrinks the size by the same amount, so the
        // far edge stays put: top = -20 with height = 300 becomes top = 0 and height = 280.
        if (top < 0) {
            height += top
            top = 0
        }
        if (left < 0) {
            width += left
            left = 0
        }
        editorScope.launch { cropImage(path, left, top, width, height, isJPG, result) }
    }

    private fun handleScaleWithMax(call: MethodCall, result: MethodChannel.Result) {
        val byteArray = call.argument<ByteArray?>("data")
        val maxWidth = call.argument<Number?>("width")!!.toInt()
        val maxHeight = call.argument<Number?>("height")!!.toInt()
        // Decoding happens synchronously on the calling thread, only to read the source
        // dimensions; the coroutine is handed the original bytes again.
        val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray!!.size)
        val width = bitmap.getWidth().toFloat()
        val height = bitmap.getHeight().toFloat()
        //等比例缩放
        val ratioWidth = width / maxWidth
        val ratioHeight = height / maxHeight
        // Taking the smaller ratio makes the output cover the whole max box while keeping the
        // aspect ratio: 2000x1000 with max 500x500 gives ratios 4 and 2, so ratio 2 and an output
        // of 1000x500.
        val ratio = Math.min(ratioWidth, ratioHeight)
        val dstWidth = width / ratio
        val dstHeight = height / ratio
        editorScope.launch {
            val dataByte = withContext(Dispatchers.IO) {
                scaleWithMaxCoroutine(this@ImageEditorHandler, byteArray, dstWidth, dstHeight)
            }
            withContext(Dispatchers.Main) {
                scaleWithMaxReplyCoroutine(result, dataByte)
            }
        }
    }

    private fun handleScaleWithTarget(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray?>("data")
        val dstWidth = call.argument<Int?>("width")
        val dstHeight = call.argument<Int?>("height")
        // The reply is null whenever any of the three arguments is missing, and no coroutine is
        // launched.
        if (data != null && dstWidth != null && dstHeight != null) {
            editorScope.launch {
                val resultData = withContext(Dispatchers.IO) {
                    scaleWithTargetByteDataCoroutine(data, dstWidth, dstHeight)
                }
                withContext(Dispatchers.Main) {
                    scaleWithTargetResultCoroutine(result, resultData)
                }
            }
        } else {
            result.success(null)
        }
    }

    private fun handleCustomCropAndCompress(call: MethodCall, result: MethodChannel.Result) {
        // Width, height and the KB limit are read as Int, so the Dart side must send integers for
        // them.
        val data = call.argument<ByteArray?>("imageByte")
        val compressKBMax = call.argument<Int?>("compressKbMax")
        val targetWidth = call.argument<Int?>("targetWidth")
        val targetHeight = call.argument<Int?>("targetHeight")
        var left = 0
        var top = 0
        var width = 0
        var height = 0
        if (call.hasArgument("left")) {
            left = call.argument<Number?>("left")!!.toInt()
        }
        if (call.hasArgument("top")) {
            top = call.argument<Number?>("top")!!.toInt()
        }
        if (call.hasArgument("width")) {
            width = call.argument<Number?>("width")!!.toInt()
        }
        if (call.hasArgument("height")) {
            height = call.argument<Number?>("height")!!.toInt()
        }
        // Same clamping as in handleCropImage: a negative top or left is folded into the height or
        // width.
        if (top < 0) {
            height += top
            top = 0
        }
        if (left < 0) {
            width += left
            left = 0
        }
        editorScope.launch {
            // The whole crop-and-compress function runs on Dispatchers.IO; no switch back to Main
            // is made here.
            withContext(Dispatchers.IO) {
                customCropCompressCoroutine(
                    data,
                    left,
                    top,
                    width,
                    height,
                    targetWidth,
                    targetHeight,
                    compressKBMax,
                    result
                )
            }
        }
    }

    private fun handleMirrorImage(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray?>("data")
        editorScope.launch { mirrorImageCoroutine(this@ImageEditorHandler, data, result) }
    }

    private fun handleGetImageExifInfo(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray?>("data")
        // Runs synchronously and replies with a one-entry map under the key "orientation".
        val orientation = ExifOrientationReader.readOrientation(data)
        val dic: HashMap<String?, Any> = HashMap<String?, Any>()
        dic["orientation"] = orientation
        result.success(dic)
    }

    internal fun saveBitmap(bitmap: Bitmap, dirName: String?, isJPG: Boolean): File {
        var dirName = dirName
        val format: CompressFormat
        // A null or empty directory name falls back to PGIC_temp, always under the app cache
        // directory.
        if (dirName == null || dirName.isEmpty()) {
            dirName = "PGIC_temp"
        }
        dirName = appContext.getCacheDir()?.getAbsolutePath() + File.separator + dirName
        val file = File(dirName)
        // The result of mkdirs is not checked, so an existing directory and a newly created one
        // are handled alike.
        file.mkdirs()

        val resultFile: File
        if (isJPG) {
            // Files are named by the current time in milliseconds, with the extension matching the
            // chosen format.
            resultFile = File(dirName, System.currentTimeMillis().toString() + ".jpg")
            format = CompressFormat.JPEG
        } else {
            resultFile = File(dirName, System.currentTimeMillis().toString() + ".png")
            format = CompressFormat.PNG
        }
        resultFile.createNewFile()

        // A write failure is only printed; the File is still returned, and it may be empty or
        // partial.
        try {
            val out: OutputStream = FileOutputStream(resultFile)
            bitmap.compress(format, 100, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppLog.print("PGSDK saveImage: " + resultFile.getPath())
        return resultFile
    }

    private fun handleScaleImage(call: MethodCall, result: MethodChannel.Result) {
        val byteArray = call.argument<ByteArray?>("data")
        // A missing maxWidth or maxHeight counts as 0.
        val maxWidth = (if (call.hasArgument("maxWidth")) call.argument<Number?>("maxWidth")!!.toInt() else 0)
        val maxHeight = (if (call.hasArgument("maxHeight")) call.argument<Number?>("maxHeight")!!.toInt() else 0)
        val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray!!.size)
        val width = bitmap.getWidth().toFloat()
        val height = bitmap.getHeight().toFloat()
        //等比例缩放
        val ratioWidth = maxWidth / width
        val ratioHeight = maxHeight / height
        // Here the ratio is target over source, so the smaller one fits the image inside the box,
        // and capping it at 1 stops any upscaling. 2000x1000 with max 500x500 gives ratios 0.25
        // and 0.5, so an output of 500x250, while a 400x200 image keeps its own size.
        val ratio = Math.min(ratioWidth, ratioHeight)
        val cappedRatio = Math.min(ratio, 1f)
        val dstWidth = width * cappedRatio
        val dstHeight = height * cappedRatio
        editorScope.launch {
            val dataByte = withContext(Dispatchers.IO) {
                scaleImageCoroutine(this@ImageEditorHandler, byteArray, dstWidth, dstHeight)
            }
            withContext(Dispatchers.Main) {
                scaleImageResultCoroutine(result, dataByte)
            }
        }
    }

    /**
     * 使用 RenderScript 对原始 Bitmap 模糊并缩放
     *
     * @param renderScript  RenderScript 上下文
     * @param src 原始 Bitmap
     * @param dstWidth  缩放后的宽度
     * @param dstHeight 缩放后的高度
     * @return 模糊 + 缩放后的 Bitmap（与 src 同 Config）
     */
    fun blurAndResizeBitmap(
        renderScript: RenderScript?,
        src: Bitmap,
        dstWidth: Int,
        dstHeight: Int
    ): Bitmap {
        // The source config is reused for the output bitmap, so the blurred and resized result
        // keeps the same pixel format as src.
        val bitmapConfig = src.getConfig()!!

        // The blur radius grows with the downscale factor and is kept within ScriptIntrinsicBlur's
        // accepted range of above 0 up to 25. For example, 2000 px scaled to 500 px gives 2000 /
        // 500 / π × 2.5 − 1.5 ≈ 1.68.
        val radius = kotlin.math.min(
            25f, kotlin.math.max(
                0.0001f, (src.getWidth().toFloat() / dstWidth / Math.PI.toFloat()) * 2.5f - 1.5f
            )
        )

        // Allocate memory for Renderscript to work with
        val input = Allocation.createFromBitmap(renderScript, src)

        // The blur target uses the same type as the input, so it has the source size and element.
        // It then serves as the input of the resize step.
        val output = Allocation.createTyped(renderScript, input.getType())

        val script = ScriptIntrinsicBlur.create(renderScript, input.getElement())
        script.setRadius(radius)
        script.setInput(input)

        // 第一步，高斯模糊
        script.forEach(output)
        // Only the input and the blur script are freed here; output must stay alive because the
        // resize step reads from it.
        input.destroy()
        script.destroy()

        // 第二步，resize
        val bitmapOut = Bitmap.createBitmap(dstWidth, dstHeight, bitmapConfig)
        // The resize target takes the element of the blurred data but the destination size, so
        // copyTo can fill a bitmap of dstWidth x dstHeight.
        val dstMeta: Type = Type.createXY(renderScript, output.getElement(), dstWidth, dstHeight)
        val resized = Allocation.createTyped(renderScript, dstMeta)

        // Render scripts
        val scale = ScriptIntrinsicResize.create(renderScript)
        scale.setInput(output)
        scale.forEach_bicubic(resized)
        // Copy data from Allocation to Bitmap
        resized.copyTo(bitmapOut)

        // Dispose objects
        output.destroy()
        // Every RenderScript object created in this method is destroyed before returning; the
        // RenderScript context passed in is not destroyed.
        resized.destroy()
        scale.destroy()

        return bitmapOut
    }

    /**
     * 将 Bitmap 编码为 PNG 字节（质量 100）
     */
    internal fun compressBitmapToPng(bitmap: Bitmap): ByteArray {
        // The quality 100 argument has no effect on the pixels, because PNG is lossless.
        val stream = ByteArrayOutputStream()
        bitmap.compress(CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * 将 Bitmap 编码为 JPEG，并逐步降低质量，直到不超过 [targetSizeKB] KB；为 null 或 0 时直接以质量 100 编码。
     */
    internal fun compressBitmapToKb(bitmap: Bitmap, targetSizeKB: Double?): ByteArray {
        var quality = 100

        val baos = ByteArrayOutputStream()
        // A null or zero target returns the quality 100 JPEG straight away. Any other target keeps
        // that first encoding only as the size to test against.
        if (targetSizeKB == null || targetSizeKB == 0.0) {
            bitmap.compress(CompressFormat.JPEG, 100, baos)
            return baos.toByteArray()
        } else {
            bitmap.compress(CompressFormat.JPEG, 100, baos)
        }

        // Each pass re-encodes at the current quality and then lowers it, so the size that the
        // loop checks is always from the latest encoding. The quality steps are 100 (encoded a
        // second time), then 99 through 90 in steps of 1, then 89, 84, 79 and so on in steps of 5.
        while ((baos.size() / 1024.0) > targetSizeKB) {
            var step: Int
            baos.reset()
            bitmap.compress(CompressFormat.JPEG, quality, baos)
            if (quality < 90) {
                step = 5
            } else {
                step = 1
            }
            quality -= step

            // Once the next quality would drop below 5 (after 9 comes 4), one last encoding is
            // made at quality 0 and the loop stops, whatever its size.
            if (quality < 5) {
                baos.reset()
                bitmap.compress(CompressFormat.JPEG, 0, baos)
                break
            }
            Log.e("compressImage", quality.toString())
            Log.e("compressImage", (baos.size() / 1024.0).toString())
        }
        return baos.toByteArray()
    }

    /**
     * 将 Bitmap 以 100% 质量编码为 JPEG；[compressionKb] 未被使用。
     */
    @Throws(IOException::class)
    internal fun compressBitmapToJpeg(bitmap: Bitmap, compressionKb: Int): ByteArray {
        // The returned array is copied out of the stream before flush, and the stream is not
        // closed; a ByteArrayOutputStream holds no system resource.
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(CompressFormat.JPEG, 100, outputStream)
        val res = outputStream.toByteArray()
        outputStream.flush()
        return res
    }

    /**
     * 解码图片字节，并模糊缩放到目标尺寸。
     */
    internal fun decodeAndResizeImage(bytes: ByteArray?, targetWidth: Int, targetHeight: Int): Bitmap {
        // 解码图片
        val srcBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes!!.size)

        // 进行高斯模糊及缩放
        val renderScript = RenderScript.create(appContext)
        return blurAndResizeBitmap(renderScript, srcBmp, targetWidth, targetHeight)
    }
}
