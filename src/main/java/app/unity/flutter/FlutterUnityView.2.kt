package app.unity.flutter

import unity.embed.UnityViewManager
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import com.renbenix.pg_unity_view.UnityView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.DeepVisionLogger
import us.renbenix.u3dengine.edit.UnityEditCaller.Edit

@SuppressLint("NewApi")
internal class FlutterUnityView(context: Context) : PlatformView, MethodChannel.MethodCallHandler, UnityViewManager.ReadyCallback {
    private var context: Context
    private var activity: Activity? = null
    private lateinit var job: Job
    private var coroutineScope: CoroutineScope
    private val assetPath: String

    private var unityView: UnityView? = null

    /**
     * Layout is "0#path#five key,value pairs#maskPath#four pairs#resolution#filter field###". The
     * pairs are joined by "|".
     */
    private fun buildSettingsString(path: String, isEditAdv: Boolean): String {
        val params = StyleMakeupConfig.MakeupParams
        val config = StyleMakeupConfig

        params.extraParams.length
        return "0#" +
                path + "#" +
                config.smoothKey + "," + params.clarity + "|" +
                config.whitenKey + "," + params.jawLevel + "|" +
                config.darkCircleKey + "," + params.saturation + "|" +
                config.foreheadLineKey + "," + params.sharpness + "|" +
                config.shadowKey + "," + params.softness +
                "#" +
                params.maskPath +
                "#" +
                config.lipKey + "," + params.vignetteLevel + "|" +
                config.slimFaceKey + "," + params.highlight + "|" +
                config.hairlineKey + "," + params.exposure + "|" +
                config.brightenEyeKey + "," + params.warmth +
                "#" +
                params.resolution +
                "#" +
                (if (params.hasFilter) {
                    // With a filter this field holds the blush colour, or stays empty when blush
                    // is hidden. Without a filter it holds the skin type.
                    if (!params.isBlushHidden) params.blushColor.toString() else ""
                } else {
                    params.skinType.toString()
                }) +
                "#" +
                "#" +
                "#"
    }

    private suspend fun requestFinalTexture(path: String): RequestFinalResult? {
        val REQUEST_FINAL = 2
        // Request code 2 and the path, followed by eight empty fields.
        val params = REQUEST_FINAL.toString() + "#" +
                path + "#" +
                "#" +
                "#" +
                "#" +
                "#" +
                "#" +
                "#" +
                "#"

        val myRenderer = getRenderer(this@FlutterUnityView)
        // The listener is set before the request is sent, so a quick callback still finds it.
        return suspendCancellableCoroutine { continuation ->
            myRenderer.setImageSavedListener(PathResultCallback(continuation))
            Edit.requestFinalTexture(params)
        }
    }
    /**
     * Produces "yunfu#qudou#entries". The entries are "name,0,value,1" items joined by "|" in a
     * fixed order, and an absent key leaves its field or entry out.
     */
    private fun buildAdvancedParamString(): String {
        val params = StyleMakeupConfig.MakeupParams
        val advList = params.adjustments
        var resultString = ""

        val sb = StringBuilder()
        if (advList.containsKey("yunfu")) {
            val yunfu = advList["yunfu"].toString()
            sb.append(yunfu)
        }
        sb.append("#")
        if (advList.containsKey("qudou")) {
            val qudou = advList["qudou"].toString()
            sb.append(qudou)
        }
        sb.append("#")
        if (advList.containsKey("jingwen")) {
            val jingwen = "jingwen,0," + advList["jingwen"].toString() + ",1"
            sb.append(jingwen)
            sb.append("|")
        }
        if (advList.containsKey("taitouwen")) {
            val taitouwen = "taitouwen,0," + advList["taitouwen"].toString() + ",1"
            sb.append(taitouwen)
            sb.append("|")
        }
        if (advList.containsKey("falingwen")) {
            val falingwen = "falingwen,0," + advList["falingwen"].toString() + ",1"
            sb.append(falingwen)
            sb.append("|")
        }
        if (advList.containsKey("yanzhouwen")) {
            val yanzhouwen = "yanzhouwen,0," + advList["yanzhouwen"].toString() + ",1"
            sb.append(yanzhouwen)
            sb.append("|")
        }
        if (advList.containsKey("heiyanquan")) {
            val heiyanquan = "heiyanquan,0," + advList["heiyanquan"].toString() + ",1"
            sb.append(heiyanquan)
            sb.append("|")
        }
        if (advList.containsKey("shuangxiaba")) {
            val shuangxiaba = "shuangxiaba,0," + advList["shuangxiaba"].toString() + ",1"
            // The last entry adds no "|", so it never needs trimming.
            sb.append(shuangxiaba)
        }
        resultString = sb.toString()
        // The builder always holds the two "#" separators, so it is never empty. Only a trailing
        // "|" left by a wrinkle entry is cut, e.g. "##jingwen,0,30,1|" becomes "##jingwen,0,30,1".
        val isLast = (resultString[sb.length - 1].toString() == "|")
        if (isLast) {
            resultString = resultString.substring(0, resultString.length - 1)
        }
        return resultString
    }


    companion object {
        private class PathResultCallback(val continuation: Continuation<RequestFinalResult>) :
            ResultCallback<String?> {
            override fun onSuccess(t: String?) {
                continuation.resume(RequestFinalResult(t, ""))
            }

            /**
             * Failure still resumes normally. Callers read the error from the message field, and a
             * null message becomes "unknown error".
             */
            override fun onFailure(e: Throwable) {
                continuation.resume(RequestFinalResult("", e.message ?: "unknown error"))
            }

        }

        private fun adjustStrengthByMemory(targetMaxSize: Int?, mMaxOutputSize: Int?, view: FlutterUnityView, strength : Ref.IntRef) {
            // Both sizes must be non-null, or !! throws. The output size is the smaller of the
            // two.
            val outputSize = if (targetMaxSize!! < mMaxOutputSize!!) targetMaxSize else mMaxOutputSize // 计算输出尺寸
            val am =
                view.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memoryInfo)

            // Integer division truncates to whole GiB, so 3.8 GiB of memory gives 3.
            val totalM = memoryInfo.totalMem / (1024 * 1024 * 1024)
            DeepVisionLogger.log("edit", "totalM: $totalM")
            strength.element = (outputSize * 0.075).toInt()
            // Devices reporting more than 2 GiB get 20, all others 0.
            strength.element = if (totalM > 2) 20 else 0
        }
    }
    private fun createUnityView(): UnityView {
        val unityView = UnityView(context)
        val manager: UnityViewManager = UnityViewManager
        // An existing player is reused across views. A paused player is resumed and the flag
        // cleared so it is not resumed twice.
        if (manager.player != null) {
            unityView.setUnityPlayer(manager.player) //playerHout 已经被使用
            if (manager.isPaused) {
                val player = manager.player
                player?.resume()
                manager.isPaused = false
            }
        } else {
            // The first view needs activity set here, or !! throws.
            manager.initialize(activity!!, UnityPlayerBinder(unityView))
        }
        return unityView
    }
    private fun readRawImage(call: MethodCall, result: MethodChannel.Result) {
        val normalParams = call.argument<HashMap<String, Any>>("normalParams")
        val advMap = call.argument<HashMap<String, Any>>("advancedParams")
        val usedVipClothes = call.argument<Boolean>("usedVipClothes")
        val usedPortraitPro = call.argument<Boolean>("usedPortraitPro")
        DeepVisionLogger.log("normalParams: $normalParams")
        DeepVisionLogger.log("advMap: $advMap")
        DeepVisionLogger.log("usedVipClothes: $usedVipClothes")
        DeepVisionLogger.log("usedPortraitPro: $usedPortraitPro")

        usedVipClothes?.let{ vip ->
            StyleMakeupConfig.MakeupParams.hasShadow = vip
        }
        usedPortraitPro?.let{ pro ->
            StyleMakeupConfig.MakeupParams.locked = pro
        }

        // One UUID ties the edited and normal cache files together, and the leading "." hides both
        // names.
        val randomUUID = UUID.randomUUID()
        val path = "${context.cacheDir}/.$randomUUID.png"
        val normalPath = "${context.cacheDir}/.${randomUUID}_normal.png"

        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                // The loader gets the channel result and replies to Flutter itself from the IO
                // thread.
                RawImageLoader(this@FlutterUnityView, path, result, normalParams, normalPath, advMap)
            }
        }
    }
    private fun applyEditParams(args: HashMap<String, Any>) {
        val params = StyleMakeupConfig.MakeupParams
        params.paramString = buildParamString(args, true, true)
        Edit.resetToPreviewTexture(params.filterName + "#1")
    }

    /**
     * Reads the whole file into memory and deletes it by default, but only after a complete read.
     * An IOException returns null and keeps the file.
     */
    fun readFileBytes(path: String, isDel: Boolean = true): ByteArray? {
        val file = File(path)
        // A missing file throws here, outside the try, so the caller sees FileNotFoundException.
        val inStream = FileInputStream(file)
        val buffer = ByteArray(1024)
        val outStream = ByteArrayOutputStream()
        var len: Int
        try {
            while (inStream.read(buffer).also { len = it } != -1) {
                outStream.write(buffer, 0, len)
            }
            return outStream.toByteArray().apply {
                if (isDel) {
                    File(path).delete()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            outStream.close()
            inStream.close()
        }
        return null
    }
    private fun saveBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat): String {
        // The name is a millisecond timestamp with no extension, so two saves in the same
        // millisecond write the same file.
        val file = File(context.externalCacheDir.path + "/" + System.currentTimeMillis())
        val fileOutputStream = FileOutputStream(file)
        try {
            // Quality 100 matters only for lossy formats, since PNG ignores it.
            bitmap.compress(format, 100, fileOutputStream)
            fileOutputStream.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fileOutputStream.close()
        }
        return file.path
    }
    private fun saveBytesToFile(bytes: ByteArray?): String {
        val file = File(context.externalCacheDir.path + "/" + System.currentTimeMillis())
        val fileOutputStream = FileOutputStream(file)
        val bos = BufferedOutputStream(fileOutputStream)
        try {
            bos.write(bytes)
            bos.flush()
            fileOutputStream.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fileOutputStream.close()
            bos.close()
        }
        return file.path
    }
}
