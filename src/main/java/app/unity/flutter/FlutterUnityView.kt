/*
 * Embeds a Unity player view in a Flutter screen and turns Flutter method-channel calls into Unity
 * edit commands. Each instance reuses or starts the Unity player, opens a channel named after its
 * view id and hooks itself and the callback bridge into Unity's events. Most calls first write
 * values into StyleMakeupConfig.MakeupParams. The code then packs those values into positional
 * strings, separated by ",", "|" and "#", and hands them to UnityEditCaller. Calls that Unity
 * answers later set a listener on callbackBridge and return early, so the listener sends the
 * reply; the other calls fall through to one result.success(value) at the end of onMethodCall.
 * Texture requests are suspend functions that the image-saved listener resumes.
 */
package app.unity.flutter

import aldaZa.AppLog
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import com.renbenix.pg_unity_view.UnityView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.view.TextureRegistry
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import magnifier.MagnifierHelper
import tordavia.plugin.FacePlugin
import unity.embed.ZipUnpacker
import unity.embed.UnityViewManager
import us.renbenix.nativeinterface.UnityInterface
import us.renbenix.u3dengine.edit.EditModel
import us.renbenix.u3dengine.edit.UnityEditCaller
import us.renbenix.u3dengine.edit.UnityEditCaller.Edit

/**
 * One instance backs one Flutter platform view. Edit state is not kept in fields of this instance:
 * it is read and written through StyleMakeupConfig.MakeupParams and UnityViewManager, so every
 * instance sees the same values.
 */
@SuppressLint("NewApi")
class FlutterUnityView : PlatformView, MethodChannel.MethodCallHandler, UnityViewManager.UnityListener {

    //Flutter
    private var textureRegistry: TextureRegistry? = null
    /**
     * Assigned only by the "initMagnifier" call. "paintCommit" releases it, so "initMagnifier"
     * must run before "paintCommit" or this lateinit read throws.
     */
    private lateinit var flutterSurfaceTexture: TextureRegistry.SurfaceTextureEntry
    /**
     * Must be non-null when no Unity player exists yet and for "createUnity", which dereference it
     * with !!. Replies posted with activity?.runOnUiThread are not sent while it is null.
     */
    var activity: Activity? = null

    private var file: File? = null

    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    /**
     * Built once in the constructor. "initMagnifier" prepares it and binds it to a Flutter surface
     * texture, and "paintCommit" releases it only while it is active.
     */
    private val magnifierHelper: MagnifierHelper
    private lateinit var unityView: UnityView //和PlatformView绑定的唯一View
    /**
     * Obtained through EditCallbackImpl.getInstance() and registered in the constructor. Every
     * deferred reply in onMethodCall goes through one of its listener setters.
     */
    private val callbackBridge: EditCallbackImpl
    private lateinit var job: Job
    /**
     * The scope that loads raw images on Dispatchers.IO and runs the heal and equalized refine
     * steps, so those steps do not block the method-call thread.
     */
    private lateinit var coroutineScope: CoroutineScope //协程
    /**
     * Used only by "initMagnifier" to create the surface texture that the magnifier draws into.
     */
    private lateinit var flutterTextureRegistry: TextureRegistry //Flutter类，有注册用处

    private val modelPath: String
    private val assetPath: String

    /**
     * Set by prepareMakeupResources during construction. applyMakeupMap and the "makeup" call
     * resolve the built-in "defaultN" packages to folders under it.
     */
    private lateinit var makeupResPath: File

    /**
     * The order of the steps matters. context and activity must be assigned before createUnityView
     * reads them, and makeupResPath is set by prepareMakeupResources at the end of the
     * constructor. The constructor can throw IOException from that unpacking step.
     */
    @Throws(IOException::class)
    constructor(
        context: Context,
        activity: Activity?,
        textureRegistry: TextureRegistry,
        messenger: BinaryMessenger,
        viewId: Int,
        job: Job,
        unityScope: CoroutineScope
    ) {
        this.context = context
        this.activity = activity
        flutterTextureRegistry = textureRegistry
        this.job = job
        coroutineScope = unityScope
        //放大镜模块
        magnifierHelper = MagnifierHelper()

        AppLog.log("getUnityView", "getUnityView")
        //初始化基本控件
        unityView = createUnityView()
        // The channel name carries viewId, so each view instance gets its own channel.
        channel = MethodChannel(messenger, "pg_unity_view_$viewId")
        // From here on, calls on this channel run onMethodCall. The listener added on the next
        // line is removed again in dispose().
        channel.setMethodCallHandler(this)
        UnityViewManager.addListener(this)
        //回调代理，让Unity和Flutter侧产生关联
        callbackBridge = EditCallbackImpl.getInstance()
        // The bridge gets the context here. The Flutter "dispose" call sets it back to null.
        callbackBridge.register()
        callbackBridge.setContext(context)
        prepareMakeupResources()

        this.modelPath = "proEdit"

        this.assetPath = "changeBg"

    }

    /**
     * Calls sendMakeupParams first, so stickerParams holds the current clothes fields before it is
     * joined in. The layout is: three key,value pairs, maskPath, five pairs, bgColorParams,
     * stickerParams. Unlike buildParamString, this always uses stickerParams, even with AI
     * clothes, and adds no advanced section.
     */
    private fun sendRenderingParams() {
        val config = StyleMakeupConfig
        val params = StyleMakeupConfig.MakeupParams
        sendMakeupParams()
        val settings =
            config.smoothKey + "," + params.smoothLevel + "|" + config.whitenKey + "," + params.whitenLevel + "|" + config.shadowKey + "," + params.shadowLevel + "#" + params.maskPath + "#" + config.jawKey + "," + params.faceLift + "|" + config.slimFaceKey + "," + params.slimFaceLevel + "|" + config.hairlineKey + "," + params.hairlineLevel + "|" + config.darkCircleKey + "," + params.darkCircleLevel + "|" + config.falingwenKey + "," + params.falingwenLevel + "|" + config.brightenEyeKey + "," + params.brightenEyeLevel + "#" + params.bgColorParams + "#" + params.stickerParams
        // Only sent by "setDefaultPortraitValue" and by "exitCurrentModule" for the makeup and
        // soft-skin modules.
        UnityEditCaller.Edit.setRenderingParams(settings)
    }

    /**
     * Sends "1#" plus the target path, e.g. "1#/cache/.x.png", and suspends until the image-saved
     * listener resumes the continuation through PathResumeLambda. The listener is set before the
     * request is sent, so a reply cannot arrive while no listener is in place.
     */
    internal suspend fun requestEditTexture(path: String): RequestFinalResult =
        suspendCancellableCoroutine { cont ->
            val requestStr = "1#$path"
            callbackBridge.setImageSavedListener(PathResumeLambda(cont))
            UnityEditCaller.Edit.requestFinalTexture(requestStr)
        }

    /**
     * Side effect: when params is non-empty, it is copied into MakeupParams through applyMakeupMap
     * before anything is read. A null or empty map returns "" and leaves the state as it is. If a
     * key that applyMakeupMap casts is missing or has another type, the call throws.
     */
    private fun buildParamString(
        params: Map<String, Any>?,
        withoutAdvanced: Boolean = false,
        withClothesParams: Boolean = false
    ): String {
        // 参数为空或空集合时返回空字符串
        if (params == null || params.isEmpty()) return ""
        // Must run before the reads below. It stores the levels, recomputes blushColor or
        // stickerParams through sendMakeupParams, and rebuilds maskPath.
        applyMakeupMap(params)
        val ms = StyleMakeupConfig
        val mp = StyleMakeupConfig.MakeupParams
        // With AI clothes, this slot holds blushColor only when withClothesParams is set and is
        // otherwise empty; without them it holds stickerParams.
        val hairRaw = if (mp.isAiClothes) {
            if (withClothesParams) mp.blushColor else ""
        } else {
            mp.stickerParams
        }
        // Passing withoutAdvanced replaces the advanced section with "##".
        val suffix = if (withoutAdvanced) "##" else buildAdvancedParamString()
        // Segments are positional. Pairs are "key,value" joined by "|", groups are joined by "#",
        // e.g. "smoothKey,smoothLevel|whitenKey,whitenLevel|shadowKey,shadowLevel#maskPath#...".
        return ms.smoothKey + "," + mp.smoothLevel + "|" + ms.whitenKey + "," + mp.whitenLevel + "|" + ms.shadowKey + "," + mp.shadowLevel + "#" + mp.maskPath + "#" + ms.jawKey + "," + mp.faceLift + "|" + ms.slimFaceKey + "," + mp.slimFaceLevel + "|" + ms.hairlineKey + "," + mp.hairlineLevel + "|" + ms.darkCircleKey + "," + mp.darkCircleLevel + "|" + ms.falingwenKey + "," + mp.falingwenLevel + "|" + ms.brightenEyeKey + "," + mp.brightenEyeLevel + "#" + mp.bgColorParams + "#" + hairRaw + "#" + suffix
    }

    /**
     * Takes a snapshot of the fields that applyMakeupMap writes, under the same keys the Flutter
     * map uses; for example "neckPath" reads lipColor. Levels are stored after scaling, so a
     * "mopi" of 50 appears as 0.5. "exitCurrentModule" compares one snapshot taken before
     * applyEditParams with one taken after to see whether anything changed.
     */
    private fun buildMakeupMap(): Map<String?, Any?> {
        val mp = StyleMakeupConfig.MakeupParams
        return mapOf(
            "makeup" to mp.makeupPackagePath,
            "yinying" to mp.shadowLevel,
            "mopi" to mp.smoothLevel,
            "clotheY" to mp.clothesY,
            "clotheX" to mp.clothesX,
            "fajixian" to mp.hairlineLevel,
            "makeupValue" to mp.makeupLevel,
            "meibai" to mp.whitenLevel,
            "shoulian" to mp.faceLift,
            "xiaolian" to mp.slimFaceLevel,
            "clotheScale" to mp.scale,
            "neckLinePath" to mp.colorName,
            "neckShadowPath" to mp.eyeColor,
            "neckPath" to mp.lipColor,
            "clothes" to mp.clothesPath,
            "sex" to mp.sex
        )
    }

    /** Request for texture */
    internal suspend fun requestTexture(path: String): RequestFinalResult =
        suspendCancellableCoroutine { cont ->
            val settings = buildSettingsString(path, true)
            // Same suspend pattern as requestEditTexture, but with the full "0#" settings string
            // from buildSettingsString, and PathResumeLambdaAlt resumes the continuation.
            callbackBridge.setImageSavedListener(PathResumeLambdaAlt(cont))
            UnityEditCaller.Edit.requestFinalTexture(settings)
        }


    /**
     * Layout is "0#path#five key,value pairs#maskPath#four pairs#bgColorParams#clothes field###".
     * The pairs are joined by "|".
     */
    private fun buildSettingsString(path: String, isEditAdv: Boolean): String {
        // The pair order is not the same as in buildParamString. Here darkCircle and falingwen sit
        // in the first group after smooth and whiten, and shadow comes last. The second group
        // holds jaw, slimFace, hairline and brightenEye. A reader of this string must use this
        // order.
        val params = StyleMakeupConfig.MakeupParams
        val config = StyleMakeupConfig

        return "0#" +
                path + "#" +
                config.smoothKey + "," + params.smoothLevel + "|" +
                config.whitenKey + "," + params.whitenLevel + "|" +
                config.darkCircleKey + "," + params.darkCircleLevel + "|" +
                config.falingwenKey + "," + params.falingwenLevel + "|" +
                config.shadowKey + "," + params.shadowLevel +
                "#" +
                params.maskPath +
                "#" +
                config.jawKey + "," + params.faceLift + "|" +
                config.slimFaceKey + "," + params.slimFaceLevel + "|" +
                config.hairlineKey + "," + params.hairlineLevel + "|" +
                config.brightenEyeKey + "," + params.brightenEyeLevel +
                "#" +
                params.bgColorParams +
                "#" +
                (if (params.isAiClothes) {
                    // With AI clothes this field holds blushColor, or stays empty when VIP clothes
                    // were used. Without AI clothes it holds stickerParams.
                    if (!params.usedVipClothes) params.blushColor.toString() else ""
                } else {
                    params.stickerParams.toString()
                }) +
                "#" +
                "#" +
                "#"
    }

    /**
     * Builds "2#" + path followed by eight "#", e.g. "2#/cache/.a.png########". This is the same
     * shape that "getRefineImageData" sends, with every parameter field empty.
     */
    internal suspend fun requestFinalTexture(path: String): RequestFinalResult {
        val REQUEST_FINAL = 2
        val params = REQUEST_FINAL.toString() + "#" +
                path + "#" +
                "#" +
                "#" +
                "#" +
                "#" +
                "#" +
                "#" +
                "#"

        return suspendCancellableCoroutine { continuation ->
            callbackBridge.setImageSavedListener(PathResultCallback(continuation))
            Edit.requestFinalTexture(params)
        }
    }
    /**
     * Produces three "#"-separated groups. The first holds the yunfu value, the second the qudou
     * value, and the third "|"-joined "name,0,value,1" entries for the wrinkle keys that are
     * present, in a fixed order. Example: adjustments {yunfu=0.3, jingwen=0.5} give
     * "0.3##jingwen,0,0.5,1". An empty map gives "##".
     */
    private fun buildAdvancedParamString(): String {
        val params = StyleMakeupConfig.MakeupParams
        val advList = params.adjustments
        var resultString = ""

        val sb = StringBuilder()
        // The entries in adjustments are written by "setRefineWrinkleOpacity" and cleared by the
        // Flutter "dispose" call.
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
            sb.append(shuangxiaba)
        }
        resultString = sb.toString()
        // The builder always holds at least the two "#", so the last index exists. Only one
        // trailing "|" can occur, because shuangxiaba, the last key, adds none.
        val isLast = (resultString[sb.length - 1].toString() == "|")
        if (isLast) {
            resultString = resultString.substring(0, resultString.length - 1)
        }
        return resultString
    }


    companion object {

        private fun adjustStrengthByMemory(targetMaxSize: Int?, mMaxOutputSize: Int?, view: FlutterUnityView, strength : Ref.IntRef) {
            val outputSize = if (targetMaxSize!! < mMaxOutputSize!!) targetMaxSize else mMaxOutputSize // 计算输出尺寸
            val am =
                view.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memoryInfo)

            val totalM = memoryInfo.totalMem / (1024 * 1024 * 1024)
            AppLog.log("edit", "totalM: $totalM")
            strength.element = (outputSize * 0.075).toInt()
            strength.element = if (totalM > 2) 20 else 0
        }
    }
    /**
     * If UnityViewManager already holds a player, it is attached to the new view and resumed if it
     * was paused. Otherwise UnityViewManager is initialized with a UnityPlayerBinder for this
     * view; that path needs a non-null activity.
     */
    private fun createUnityView(): UnityView {
        val unityView = UnityView(context)
        if (UnityViewManager.player != null) {
            unityView.setUnityPlayer(UnityViewManager.player) //playerHout 已经被使用
            if (UnityViewManager.isPaused) {
                val player = UnityViewManager.player
                player?.resume()
                UnityViewManager.isPaused = false
            }
        } else {
            UnityViewManager.initialize(activity!!, UnityPlayerBinder(unityView))
        }
        return unityView
    }
    /**
     * Reads the two parameter maps and the two flags. Each flag is written to MakeupParams only
     * when it was sent, so a missing flag keeps its earlier value.
     */
    private fun readRawImage(call: MethodCall, result: MethodChannel.Result) {
        val normalParams = call.argument<HashMap<String, Any>>("normalParams")
        val advMap = call.argument<HashMap<String, Any>>("advancedParams")
        val usedVipClothes = call.argument<Boolean>("usedVipClothes")
        val usedPortraitPro = call.argument<Boolean>("usedPortraitPro")
        AppLog.log("normalParams: $normalParams")
        AppLog.log("advMap: $advMap")
        AppLog.log("usedVipClothes: $usedVipClothes")
        AppLog.log("usedPortraitPro: $usedPortraitPro")

        usedVipClothes?.let{ vip ->
            StyleMakeupConfig.MakeupParams.usedVipClothes = vip
        }
        usedPortraitPro?.let{ pro ->
            StyleMakeupConfig.MakeupParams.usedPortraitPro = pro
        }

        // Both cache files share one UUID, e.g. ".<uuid>.png" and ".<uuid>_normal.png". The
        // leading dot keeps them apart from other cache entries.
        val randomUUID = UUID.randomUUID()
        val path = "${context.cacheDir}/.$randomUUID.png"
        val normalPath = "${context.cacheDir}/.${randomUUID}_normal.png"

        // onMethodCall returns right after this, so the reply comes from RawImageLoader, which
        // receives result. It runs on Dispatchers.IO inside coroutineScope.
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                RawImageLoader(this@FlutterUnityView, path, result, normalParams, normalPath, advMap)()
            }
        }
    }
    /**
     * filterName is built with the advanced section replaced by "##" and with the AI-clothes field
     * filled in. "#1" is then appended. The resulting string ends "...#<clothes field>####1" and
     * goes to resetToPreviewTexture.
     */
    internal fun applyEditParams(args: Map<String, Any>?) {
        val params = StyleMakeupConfig.MakeupParams
        params.filterName = buildParamString(args, true, true)
        Edit.resetToPreviewTexture(params.filterName + "#1")
    }

    /**
     * Copies the file in 1024-byte chunks. By default the file is deleted after a full read. An
     * IOException during the read returns null, but a missing file throws from the FileInputStream
     * constructor, before the try. "getRefineImageData" passes false because it then uses the same
     * file as the repaint texture.
     */
    fun readFileBytes(path: String, isDel: Boolean = true): ByteArray? {
        val file = File(path)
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
        val file = File(context.externalCacheDir!!.path + "/" + System.currentTimeMillis())
        val fileOutputStream = FileOutputStream(file)
        try {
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
        val file = File(context.externalCacheDir!!.path + "/" + System.currentTimeMillis())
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

    /**
     * An empty package path clears maskPath. If loadStyleMakeupParam returns null, maskPath keeps
     * its earlier value. Otherwise items must be non-null, or the !! throws.
     */
    private fun applyStyleMakeup() {
        if (StyleMakeupConfig.MakeupParams.makeupPackagePath.isEmpty()) {
            StyleMakeupConfig.MakeupParams.maskPath = ""
            return
        }
        var makeupParam =
            StyleMakeupConfig.loadStyleMakeupParam(StyleMakeupConfig.MakeupParams.makeupPackagePath)
        makeupParam?.run {
            var temp = ""
            val count = items!!.size
            for (i in 0 until count) {
                val itemPath = "|" + StyleMakeupConfig.MakeupParams.makeupPackagePath + items!![i]["bundle"]
                temp += itemPath
            }
            // The mask string is makeupLevel followed by one "|"+makeupPackagePath+bundle entry per
            // item, with no separator between path and bundle: level 0.5, path "/t", bundles
            // "a","b" give "0.5|/ta|/tb".
            StyleMakeupConfig.MakeupParams.maskPath =
                StyleMakeupConfig.MakeupParams.makeupLevel.toString() + temp
        }
    }


    /**
     * Each numeric entry must arrive as a Double, e.g. 50.0; an Int from Dart, or a missing key,
     * makes the cast throw. A level above 1 is read as a percentage and divided by 100, so 50.0
     * becomes 0.5. A level of 0.8 or 1.0 is kept as is, so both fractions and percentages are
     * accepted.
     */
    internal fun applyMakeupMap(value: Map<String, Any>?) {
        if (value != null) {
            StyleMakeupConfig.MakeupParams.makeupLevel = (value["makeupValue"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.makeupLevel > 1.0f)
                StyleMakeupConfig.MakeupParams.makeupLevel = StyleMakeupConfig.MakeupParams.makeupLevel / 100.0f
            // Only default1 to default3 map to folders here; the "makeup" call also maps default4
            // and default5. "none" clears the path. Any other string is used as the package path
            // unchanged. A value that is not a String throws.
            StyleMakeupConfig.MakeupParams.makeupPackagePath = when (value["makeup"]) {
                "default1" -> "$makeupResPath/makeup_default1"
                "default2" -> "$makeupResPath/makeup_default2"
                "default3" -> "$makeupResPath/makeup_default3"
                "none" -> ""
                else -> value["makeup"] as String
            }
            StyleMakeupConfig.MakeupParams.sex = value["sex"] as Int
            StyleMakeupConfig.MakeupParams.clothesPath = value["clothes"] as String
            StyleMakeupConfig.MakeupParams.lipColor = value["neckPath"] as String
            StyleMakeupConfig.MakeupParams.eyeColor = value["neckShadowPath"] as String
            StyleMakeupConfig.MakeupParams.colorName = value["neckLinePath"] as String
            StyleMakeupConfig.MakeupParams.scale = (value["clotheScale"] as Double).toFloat()
            StyleMakeupConfig.MakeupParams.clothesX = (value["clotheX"] as Double).toFloat()
            StyleMakeupConfig.MakeupParams.clothesY = (value["clotheY"] as Double).toFloat()
            //磨皮
            StyleMakeupConfig.MakeupParams.smoothLevel = (value["mopi"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.smoothLevel > 1.0f)
                StyleMakeupConfig.MakeupParams.smoothLevel = StyleMakeupConfig.MakeupParams.smoothLevel / 100.0f
            //美白
            StyleMakeupConfig.MakeupParams.whitenLevel = (value["meibai"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.whitenLevel > 1.0f)
                StyleMakeupConfig.MakeupParams.whitenLevel = StyleMakeupConfig.MakeupParams.whitenLevel / 100.0f
            //阴影
            StyleMakeupConfig.MakeupParams.shadowLevel = (value["yinying"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.shadowLevel > 1.0f)
                StyleMakeupConfig.MakeupParams.shadowLevel = StyleMakeupConfig.MakeupParams.shadowLevel / 100.0f
            //瘦脸
            StyleMakeupConfig.MakeupParams.faceLift = (value["shoulian"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.faceLift > 1.0f)
                StyleMakeupConfig.MakeupParams.faceLift = StyleMakeupConfig.MakeupParams.faceLift / 100.0f
            StyleMakeupConfig.MakeupParams.slimFaceLevel = (value["xiaolian"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.slimFaceLevel > 1.0f)
                StyleMakeupConfig.MakeupParams.slimFaceLevel = StyleMakeupConfig.MakeupParams.slimFaceLevel / 100.0f
            //发际线
            StyleMakeupConfig.MakeupParams.hairlineLevel = (value["fajixian"] as Double).toFloat()
            // Only hairlineLevel compares the magnitude, so negative percentages scale too: -30
            // becomes -0.3. The other fields leave negative values unscaled.
            if (abs(StyleMakeupConfig.MakeupParams.hairlineLevel) > 1.0f)
                StyleMakeupConfig.MakeupParams.hairlineLevel = StyleMakeupConfig.MakeupParams.hairlineLevel / 100.0f

            // Runs after the clothes fields above are set, because it reads them. applyStyleMakeup
            // runs after makeupLevel and makeupPackagePath are set, because maskPath starts with
            // makeupLevel.
            sendMakeupParams()
            applyStyleMakeup()
        }
    }

    /**
     * Rebuilds the clothes string from the stored fields. For AI clothes, blushColor becomes
     * "sex,clothesPath,lipColor,colorName,eyeColor", e.g. "1,/c.png,/m,/l,/s". Otherwise
     * stickerParams becomes "clothesPath,clothesX,clothesY,vignette,scale,gestureState", e.g.
     * "/c.png,0.1,0.2,<vignette>,1.0,0".
     */
    private fun sendMakeupParams() {

        // An empty or "none" clothesPath sends an empty string instead of a parameter list.
        if (StyleMakeupConfig.MakeupParams.clothesPath.isEmpty() || StyleMakeupConfig.MakeupParams.clothesPath == "none") {
            if (StyleMakeupConfig.MakeupParams.isAiClothes) {
                StyleMakeupConfig.MakeupParams.blushColor = ""
            } else {
                StyleMakeupConfig.MakeupParams.stickerParams = ""
            }
        } else {
            if (StyleMakeupConfig.MakeupParams.isAiClothes) {
                StyleMakeupConfig.MakeupParams.blushColor = (
                    "${StyleMakeupConfig.MakeupParams.sex}," +
                            "${StyleMakeupConfig.MakeupParams.clothesPath}," +
                            "${StyleMakeupConfig.MakeupParams.lipColor}," +
                            "${StyleMakeupConfig.MakeupParams.colorName}," +
                            "${StyleMakeupConfig.MakeupParams.eyeColor}"
                )
            } else {
                StyleMakeupConfig.MakeupParams.stickerParams = (
                    "${StyleMakeupConfig.MakeupParams.clothesPath}," +
                            "${StyleMakeupConfig.MakeupParams.clothesX}," +
                            "${StyleMakeupConfig.MakeupParams.clothesY}," +
                            "${StyleMakeupConfig.MakeupParams.vignette}," +
                            "${StyleMakeupConfig.MakeupParams.scale}," +
                            "${StyleMakeupConfig.MakeupParams.gestureState}"
                )
            }
        }
    }


    /**
     * 准备资源
     */
    @Throws(IOException::class)
    private fun prepareMakeupResources() {
        // In both branches the directory is created if needed and "makeup_android.zip" is unpacked
        // into it. The branch for a non-empty existing folder only adds deleteOnExit and logging
        // first.
        makeupResPath = File("${context.cacheDir}/makeup/default")
        if (makeupResPath.exists() && (makeupResPath.listFiles()?.size ?: 0) != 0) {
            makeupResPath.deleteOnExit()
            AppLog.log("makeup res: delete")
            makeupResPath.mkdirs()
            ZipUnpacker.unzip(context, "makeup_android.zip", makeupResPath.path)
            AppLog.log("makeup unzip: is Ok")
            return
        }
        makeupResPath.mkdirs()
        ZipUnpacker.unzip(context, "makeup_android.zip", makeupResPath.path)
    }

    /**
     * strengthId picks the format. For 3 it is "3,,makeupLevel,1|0", or "" when no makeup package
     * is set. For 2 and 4 it is "id,key,value/100,1|0"; with value 80.0 and state true that is
     * "2,key,0.8,1". For 1 it is "1,bg,value". Any other id sends "". Ids 2, 3 and 4 need a
     * non-null state, or !! throws.
     */
    private fun applyStrength(strengthId: Int, content: String?, valueObj: Any?, state: Boolean?) {

        val strengthString = when (strengthId) {
            3 -> {
                if (StyleMakeupConfig.MakeupParams.makeupPackagePath.isEmpty()) {
                    UnityEditCaller.Edit.setStrengthWithMode("")
                    return
                }
                "${strengthId},,${StyleMakeupConfig.MakeupParams.makeupLevel},${if (state!!) 1 else 0}"
            }
            2, 4 -> "${strengthId},${content},${((valueObj as Double) / 100).toFloat()},${if (state!!) 1 else 0}"
            1 -> "${strengthId},bg,${valueObj}"
            else -> ""
        }
        UnityEditCaller.Edit.setStrengthWithMode(strengthString)
    }


    /**
     * Only detaches the UnityViewManager listener. The engine exit and the pause happen on the
     * Flutter "dispose" method call, not here.
     */
    override fun dispose() {
        UnityViewManager.removeListener(this)
    }

    override fun getView(): View {
        return unityView
    }

    override fun onFlutterViewAttached(flutterView: View) {
        super.onFlutterViewAttached(flutterView)
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }

    override fun onInputConnectionLocked() {
        super.onInputConnectionLocked()
    }

    override fun onInputConnectionUnlocked() {
        super.onInputConnectionUnlocked()
    }


    /**
     * Each call gets exactly one reply. value starts as true, and branches that break out of the
     * when send it through the last line. Branches that return have either replied already or left
     * the reply to a bridge listener or a callback object. Unknown methods get notImplemented.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        AppLog.info("PGSDK untiy_render " + methodCall.method)
        // Some branches declare their own val named value, e.g. "setRefineWrinkleOpacity" and
        // "whiteFace". That val hides this one, so those branches still answer true when they fall
        // through.
        var value: Any? = true
        when (methodCall.method) {
            "sendMessage" -> {
                val gameObjectName: String? = methodCall.argument("gameObject")
                val methodName: String? = methodCall.argument("methodName")
                val message: String? = methodCall.argument("message")
                // The three arguments are passed on as they are, nulls included, and the call
                // answers true.
                UnityViewManager.sendMessage(gameObjectName, methodName, message)
            }
            "pause" -> {
                UnityViewManager.pause()
            }
            "resume" -> {
                UnityViewManager.resume()
            }
            "quit" -> {
                UnityViewManager.quit()
            }
            "createUnity"-> {
                // SuccessCallback gets result and sends the reply, so this branch returns to avoid
                // a second reply.
                UnityViewManager.initialize(activity!!, SuccessCallback(result))
                return
            }

            "setRefineWrinkleOpacity" -> {
                // type maps to retouchMode: jingwen 1, taitouwen 2, falingwen 3, yanzhouwen 4,
                // heiyanquan 5, shuangxiaba 6. Any other type keeps 0. value must be present, or
                // value!! throws.
                val type: String? = methodCall.argument("type")
                val faceIndex: Int? = methodCall.argument("faceIndex")
                val value: Double? = methodCall.argument("value")
                val rendered: Boolean? = methodCall.argument("rendered")
                AppLog.logWithTag("unity", "setRefineWrinkleOpacity $type $faceIndex $value")
                var style: Int = 0
                when (type) {
                    "taitouwen" -> {
                        style = 2
                    }
                    "falingwen" -> {
                        style = 3
                    }
                    "yanzhouwen" -> {
                        style = 4
                    }
                    "jingwen" -> {
                        style = 1
                    }
                    "shuangxiaba" -> {
                        style = 6
                    }
                    "heiyanquan" -> {
                        style = 5
                    }
                }
                val uuid = UUID.randomUUID();
                // Gives a hidden cache file per request, e.g. "<cacheDir>/.falingwen_<uuid>.jpg".
                // It is stored as cachePath next to retouchMode and the float value.
                val path = context.cacheDir.toString() + "/." + type + "_" + uuid + ".jpg"
                StyleMakeupConfig.MakeupParams.cachePath = path
                StyleMakeupConfig.MakeupParams.retouchMode = style
                StyleMakeupConfig.MakeupParams.value = value!!.toFloat()
                // The reply waits until the bridge reports that the refine step is done, then
                // answers true on the UI thread.
                callbackBridge.setOnRefineDone {
                    activity?.runOnUiThread {
                        result.success(true)
                    }
                }
                var param = StringBuilder()
                // Both branches store the value in adjustments, which buildAdvancedParamString
                // later turns into "type,0,value,1". Only the last field of the string sent here
                // changes: ",0" when rendered is true and ",1" otherwise. Example:
                // "falingwen,0,0.5,1" for faceIndex 0, value 0.5 and rendered false. A null type
                // is stored under the key "null".
                if (rendered == true) {
                    StyleMakeupConfig.MakeupParams.adjustments[type.toString()] = value
                    param.append(type).append(",").append(faceIndex).append(",").append(value).append(",0")
                } else {
                    StyleMakeupConfig.MakeupParams.adjustments[type.toString()] = value
                    param.append(type).append(",").append(faceIndex).append(",").append(value).append(",1")
                }
                UnityEditCaller.DeepFaceRefine.setRefineWrinkleOpacity(param.toString())
                return
            }
            "setRefineHealOpacity" -> {
                // Same deferred-reply pattern as the wrinkle refine, with retouchMode 8 and a
                // ".qudou_<uuid>" cache path. The work runs in coroutineScope, so this call
                // returns at once.
                val value: Double? = methodCall.argument("value")
                AppLog.logWithTag("unity", "setRefineHealOpacity $value")
                val uuid = UUID.randomUUID();
                val path = context.cacheDir.toString() + "/.qudou_" + uuid
                StyleMakeupConfig.MakeupParams.cachePath = path
                StyleMakeupConfig.MakeupParams.retouchMode = 8
                callbackBridge.setOnRefineDone {
                    activity?.runOnUiThread {
                        result.success(true)
                    }
                }
                coroutineScope.launch {
                    setRefineHealOpacity(value)
                }
                return
            }
            "undo" -> {
                // The listener is set before movePrevious runs, so the done event cannot come
                // first. When it fires, it switches back to EditModel.Normal and replies
                // {previousEnable, nextEnable}. On the UI thread it then sets the listener back to
                // null, so a later edit-done event cannot answer this result a second time. The
                // same pattern follows for "redo", the paint calls and the end of a brush stroke.
                callbackBridge.setOnEditDone { previousEnable: Boolean, nextEnable: Boolean ->
                    UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                    val map = HashMap<String, Any>()
                    map["previousEnable"] = previousEnable
                    map["nextEnable"] = nextEnable
                    activity?.runOnUiThread {
                        result.success(map)
                        callbackBridge.setOnEditDone(null)
                    }
                }
                UnityEditCaller.Common.movePrevious()
                return
            }
            "redo" -> {
                callbackBridge.setOnEditDone { previousEnable: Boolean, nextEnable: Boolean ->
                    UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                    val map = HashMap<String, Any>()
                    map["previousEnable"] = previousEnable
                    map["nextEnable"] = nextEnable
                    activity?.runOnUiThread {
                        result.success(map)
                        callbackBridge.setOnEditDone(null)
                    }
                }
                UnityEditCaller.Common.moveNext()
                return
            }
            "enterPaintMode" -> {
                // The string keeps the space after the comma, e.g. "1, 1", while "paintCommit"
                // later sends "0,0". Before waiting for the edit-done reply, the current clothes
                // state is sent to Unity again.
                val mode: String? = methodCall.argument("mode")
                val isEnterMode: String? = methodCall.argument("isEnterMode")
                var runModeType = "$mode, $isEnterMode"
                mode?.let {
                    UnityEditCaller.Edit.setCurrentBrushMode(runModeType)
                    // An empty clothesId or "none" means no clothes, so any sticker is cancelled.
                    // Otherwise `isAiClothes` chooses between the neck/clothes update and the free
                    // sticker transform. The same rule is used in `exitCurrentModule`.
                    if (StyleMakeupConfig.MakeupParams.clothesPath.isEmpty() || StyleMakeupConfig.MakeupParams.clothesPath.equals("none")) {
                        UnityEditCaller.Edit.cancelSticker()
                    } else {
                        if (StyleMakeupConfig.MakeupParams.isAiClothes) {
                            UnityEditCaller.Edit.updateNeckOrClothes(StyleMakeupConfig.MakeupParams.blushColor)
                        } else  {
                            UnityEditCaller.Edit.updateStickerTransformation(StyleMakeupConfig.MakeupParams.stickerParams)
                        }
                    }
                    callbackBridge.setOnEditDone { previousEnable: Boolean, nextEnable: Boolean ->
                        UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                        val map = HashMap<String, Any>()
                        map["previousEnable"] = previousEnable
                        map["nextEnable"] = nextEnable
                        activity?.runOnUiThread {
                            result.success(map)
                            callbackBridge.setOnEditDone(null)
                        }
                    }
                }
                return
            }
            "paintCommit" -> {
                // bOk picks the flag "1" or "0" for resetBrushMaskToNormalState, then the brush
                // mode is set to "0,0". With no bOk, both calls are skipped, but the reply still
                // waits for edit-done.
                val bOk: Boolean? = methodCall.argument("bOk")
                bOk?.let {
                    val commitType = if (it) { "1" } else { "0" }
                    UnityEditCaller.Edit.resetBrushMaskToNormalState(commitType)
                    UnityEditCaller.Edit.setCurrentBrushMode("0,0")
                }
                if (magnifierHelper.isActive) {
                    AppLog.warn("======================释放放大镜======================")
                    magnifierHelper.release()
                }
                // Requires an earlier "initMagnifier" call, as noted on the field.
                flutterSurfaceTexture.release()
                callbackBridge.setOnEditDone { previousEnable: Boolean, nextEnable: Boolean ->
                    UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                    val map = HashMap<String, Any>()
                    map["previousEnable"] = previousEnable
                    map["nextEnable"] = nextEnable
                    activity?.runOnUiThread {
                        result.success(map)
                        callbackBridge.setOnEditDone(null)
                    }
                }
                return
            }
            "paintReset" -> {
                // Always passes "0". The reply comes from the edit-done listener.
                UnityEditCaller.Edit.resetBrushMaskToNormalState("0")
                callbackBridge.setOnEditDone { previousEnable: Boolean, nextEnable: Boolean ->
                    UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                    val map = HashMap<String, Any>()
                    map["previousEnable"] = previousEnable
                    map["nextEnable"] = nextEnable
                    activity?.runOnUiThread {
                        result.success(map)
                        callbackBridge.setOnEditDone(null)
                    }
                }
                return
            }
            "enterModule" -> {
                // params and its "type" entry are required; a missing one throws. The name is kept
                // in moduleName for "exitCurrentModule" and replies true.
                val params: Map<String, Any>? = methodCall.argument("params")
                AppLog.debug("enterModule: $params")
                var moduleName: String = params!!.get("type") as String
                StyleMakeupConfig.MakeupParams.moduleName = moduleName
            }
            "exitCurrentModule" -> {
                // Takes a snapshot, applies the params, which always sends resetToPreviewTexture,
                // then takes a second snapshot. When needCommit is false and the two maps differ,
                // the current module's state is sent to Unity again: rendering params for makeup
                // or soft skin, the sticker or neck update for clothes, and nothing for
                // background. It replies 0 whether or not params is present. A missing
                // "needCommit" makes the cast throw.
                val params: Map<String, Any>? = methodCall.argument("params")
                AppLog.info("exitCurrentModule", params.toString())
                params?.let {
                    var needCommit = params.get("needCommit") as Boolean;
                    var map1 = buildMakeupMap()
                    applyEditParams(params)
                    var map2 = buildMakeupMap()
                    if (!needCommit) {
                        AppLog.info("currentParamsMap1: $map1")
                        AppLog.info("currentParamsMap: $map2")
                        // Map equals compares entries by value, so a level that stayed at 0.5
                        // counts as unchanged.
                        if (!map1.equals(map2)) {
                            AppLog.info("exitCurrentModule need make ")
                            var moduleName = StyleMakeupConfig.MakeupParams.moduleName
                            if (moduleName == StyleMakeupConfig.ResourceIds.makeupName || moduleName == StyleMakeupConfig.ResourceIds.softSkinName) {
                                sendRenderingParams()
                            } else if (moduleName == StyleMakeupConfig.ResourceIds.clothesName) {
                                if (StyleMakeupConfig.MakeupParams.clothesPath.isEmpty() || StyleMakeupConfig.MakeupParams.clothesPath.equals("none")) {
                                    UnityEditCaller.Edit.cancelSticker()
                                } else {
                                    if (StyleMakeupConfig.MakeupParams.isAiClothes) {
                                        UnityEditCaller.Edit.updateNeckOrClothes(StyleMakeupConfig.MakeupParams.blushColor)
                                    } else {
                                        UnityEditCaller.Edit.updateStickerTransformation(StyleMakeupConfig.MakeupParams.stickerParams)
                                    }
                                }
                            } else if (moduleName == StyleMakeupConfig.ResourceIds.backgroundName) {
                                // nothing to rebuild for this module
                            }
                        } else {
                            AppLog.info("exitCurrentModule do not need make ")
                        }
                    }
                }
                result.success(0)
                return
            }
            "setPaintSize" -> {
                val size: Double? = methodCall.argument("value")
                // Brush and eraser share setBrushSize, told apart by the leading 1 or 2, e.g.
                // "1,12.5". A missing size sends "1,null". Both calls answer null.
                val parameter = "1," + size
                UnityEditCaller.Edit.setBrushSize(parameter)
                value = null
            }
            "setEraserSize" -> {
                val size: Double? = methodCall.argument("value")
                val parameter = "2," + size
                UnityEditCaller.Edit.setBrushSize(parameter)
                value = null
            }
            "paintUpdate" -> {
                val callX: Double? = methodCall.argument("x")
                val callY: Double? = methodCall.argument("y")
                // Both x and y must be present, or !! throws, because the magnifier focus point is
                // moved before anything else.
                UnityEditCaller.Edit.updateMagnifierRenderCameraFocusPoint(callX?.toFloat()!!, callY?.toFloat()!!)
                val action: String? = methodCall.argument("action")
                AppLog.debug("paintUpdate: x: $callX, y: $callY, model: $action")
                var state = 0
                when (action) {
                    "update" -> state = 1
                    "end" -> state = 2
                    else -> state = 0
                }
                // The state is stored in gestureState, which sendMakeupParams also writes into
                // stickerParams. For "end" (state 2), the reply waits for edit-done; for other
                // states it answers null at once. Example parameter: "120.0,80.0,1".
                StyleMakeupConfig.MakeupParams.gestureState = state
                var parameter = "$callX,$callY,${StyleMakeupConfig.MakeupParams.gestureState}"
                if (StyleMakeupConfig.MakeupParams.gestureState == 2) {
                    callbackBridge.setOnEditDone { previousEnable: Boolean, nextEnable: Boolean ->
                        UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                        val map = HashMap<String, Any>()
                        map["previousEnable"] = previousEnable
                        map["nextEnable"] = nextEnable
                        activity?.runOnUiThread {
                            result.success(map)
                            callbackBridge.setOnEditDone(null)
                        }
                    }
                } else  {
                    result.success(null)
                }
                UnityEditCaller.Edit.onBrushTouchPositionChanged(parameter)
                return
            }
            "paintCanvasScale" -> {
                val x: Double? = methodCall.argument("x")
                val y: Double? = methodCall.argument("y")
                val minScale: Double? = methodCall.argument("minScale")
                val maxScale: Double? = methodCall.argument("maxScale")
                val scale: Double? = methodCall.argument("scale")
                val action: String? = methodCall.argument("action")
                val isReset: Boolean? = methodCall.argument("reset")
                var state = 0
                when (action) {
                    "update" -> state = 1
                    "end" -> state = 2
                    else -> state = 0
                }
                // The fields in order are x, y, scale, minScale, maxScale, state, reset flag and a
                // constant 1, e.g. "10.0,20.0,1.5,1.0,4.0,2,0,1". A missing "reset" throws.
                var position = "$x,$y,$scale,$minScale,$maxScale,$state,"
                if (isReset!!) {
                    position += "1"
                } else {
                    position += "0"
                }
                position += "," + "1"
                UnityEditCaller.Edit.onCanvasScaleTransformWithTouchChange(position)
            }
            "setBGColor" -> {
                val color1: String? = methodCall.argument("color1")
                val color2: String? = methodCall.argument("color2")
                val gradient: Int? = methodCall.argument("gradient")
                // color2 comes before color1. gradient 1, color1 "A", color2 "B" give "1,B,A". The
                // same value later fills the bgColorParams slot of the "#" strings.
                StyleMakeupConfig.MakeupParams.bgColorParams = (
                    gradient.toString() + ',' + color2 + ',' + color1
                )
                AppLog.debug("stickerParams: " + StyleMakeupConfig.MakeupParams.bgColorParams)
                UnityEditCaller.Edit.setBGColor(StyleMakeupConfig.MakeupParams.bgColorParams)
            }
            "makeupClearSuit" -> {
                AppLog.info("Method", "makeupClearSuit")
                // With the path empty, applyStyleMakeup clears maskPath and applyStrength for id 3
                // sends "".
                StyleMakeupConfig.MakeupParams.makeupPackagePath = ""
                UnityEditCaller.Edit.cancelStyleMakeup()
            }
            "makeup" -> {
                val tintVal: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                var textureName: String? = methodCall.argument("resPath")
                val selected: Boolean? = methodCall.argument("selected")
                tintVal?.let {
                    // Level is a percentage scaled to 0..1, so 50 gives 0.5. makeupLevel is
                    // only written when it changes.
                    var tint = it.toFloat()/100;
                    if (StyleMakeupConfig.MakeupParams.makeupLevel != tint) {
                        StyleMakeupConfig.MakeupParams.makeupLevel = tint
                    }
                }
                AppLog.debug("makeup: level: $tintVal, resPath: $textureName selected: $selected bEnd:$bEnd")
                // default1 to default5 resolve to folders under makeupResPath. Any other name,
                // "none" included, is stored as the package path unchanged, unlike in
                // applyMakeupMap.
                textureName?.let {
                    var makeupPath: String? = null;
                    when (textureName) {
                        "default1" -> {
                            makeupPath = makeupResPath.toString() + "/makeup_default1"
                        }
                        "default2" -> {
                            makeupPath = makeupResPath.toString() + "/makeup_default2"
                        }
                        "default3" -> {
                            makeupPath = makeupResPath.toString() + "/makeup_default3"
                        }
                        "default4" -> {
                            makeupPath = makeupResPath.toString() + "/makeup_default4"
                        }
                        "default5" -> {
                            makeupPath = makeupResPath.toString() + "/makeup_default5"
                        }
                    }
                    StyleMakeupConfig.MakeupParams.makeupPackagePath = makeupPath ?: it
                }
                // Selecting rebuilds maskPath and sends it through changeMakeup. Deselecting goes
                // through applyStrength with bEnd as the state.
                selected?.let {
                    if (it) {
                        applyStyleMakeup()
                        UnityEditCaller.Edit.changeMakeup(StyleMakeupConfig.MakeupParams.maskPath)
                    } else {
                        // Deselecting passes an empty key with the current makeupLevel.
                        applyStrength(
                            StyleMakeupConfig.ResourceIds.makeupId, "",
                            StyleMakeupConfig.MakeupParams.makeupLevel, bEnd)
                    }
                }
            }
            "updateNeckOrClothes" -> {
                val sex: Int? = methodCall.argument("sex")
                var clothesPath: String? = methodCall.argument("clothesPath")
                val neckMaskPath: String? = methodCall.argument("neckMaskPath")
                val neckLinesPath: String? = methodCall.argument("neckLinesPath")
                val neckShadowPath: String? = methodCall.argument("neckShadowPath")
                val sexOrZero: Int = sex?:0
                Log.d("", "clothesPath $clothesPath")
                // null and "none" both become "" for the clothes path and all three neck paths.
                if (clothesPath == null || clothesPath?.equals("none") == true) {
                    clothesPath = ""
                }
                val neckMaskPathStr = if (neckMaskPath == null || neckMaskPath?.equals("none") == true) { "" } else { neckMaskPath }
                val neckLinesPathStr = if (neckLinesPath == null || neckLinesPath?.equals("none") == true) { "" } else { neckLinesPath }
                val neckShadowPathStr = if (neckShadowPath == null || neckShadowPath?.equals("none") == true) { "" } else { neckShadowPath }
                // blushColor first takes the shadow path and is then replaced by the joined string
                // that contains it. With sex 1, clothes "/c", mask "/m", lines "/l" and shadow
                // "/s", the result is "1,/c,/m,/l,/s".
                StyleMakeupConfig.MakeupParams.sex = sexOrZero
                StyleMakeupConfig.MakeupParams.clothesPath = clothesPath
                StyleMakeupConfig.MakeupParams.lipColor = neckMaskPathStr
                StyleMakeupConfig.MakeupParams.eyeColor = neckLinesPathStr
                StyleMakeupConfig.MakeupParams.blushColor = neckShadowPathStr
                // The clothes string is read back from MakeupParams after the setters above, so
                // those setters must run first. It has five fields: sex, clothesPath,
                // lipColor, eyeColor and blushColor.
                StyleMakeupConfig.MakeupParams.blushColor = (
                            StyleMakeupConfig.MakeupParams.sex.toString() + ',' +
                            StyleMakeupConfig.MakeupParams.clothesPath + ',' +
                            StyleMakeupConfig.MakeupParams.lipColor + ',' +
                            StyleMakeupConfig.MakeupParams.eyeColor + ',' +
                            StyleMakeupConfig.MakeupParams.blushColor)
                AppLog.debug("stickerParams: " + StyleMakeupConfig.MakeupParams.blushColor)
                // An empty clothes path cancels the sticker, but blushColor still holds the joined
                // string with an empty clothes field.
                if (clothesPath == "") {
                    UnityEditCaller.Edit.cancelSticker()
                } else {
                    UnityEditCaller.Edit.updateNeckOrClothes(StyleMakeupConfig.MakeupParams.blushColor)
                }
            }
            "changeClothe" -> {
                // Gesture placement applies only when `isAiClothes` is false. Otherwise the call is
                // ignored and still answered true.
                if (!StyleMakeupConfig.MakeupParams.isAiClothes) {
                    val path: String? = methodCall.argument("path")
                    val x: Double? = methodCall.argument("x")
                    val y: Double? = methodCall.argument("y")
                    val scale: Double? = methodCall.argument("scale")
                    val state: String? = methodCall.argument("action")
                    var stateInt = 0;
                    when (state) {
                        "update" -> stateInt = 1
                        "end" -> stateInt = 2
                        else -> stateInt = 0
                    }
                    AppLog.info("changeClothe " + path)
                    // A null path is not "none", so it reaches path!! and throws. x, y and scale
                    // must be present for the same reason.
                    if (path != "none") {
                        StyleMakeupConfig.MakeupParams.clothesPath = path!!
                        // x, y and scale are stored in clothesX, clothesY and scale, which
                        // `sendMakeupParams` reads.
                        StyleMakeupConfig.MakeupParams.clothesX = x!!.toFloat()
                        StyleMakeupConfig.MakeupParams.clothesY = y!!.toFloat()
                        StyleMakeupConfig.MakeupParams.scale = scale!!.toFloat()
                        StyleMakeupConfig.MakeupParams.gestureState = stateInt
                        sendMakeupParams()
                        AppLog.info("stickerParams: " + StyleMakeupConfig.MakeupParams.stickerParams)
                        UnityEditCaller.Edit.updateStickerTransformation(StyleMakeupConfig.MakeupParams.stickerParams)
                    } else {
                        StyleMakeupConfig.MakeupParams.clothesPath = ""
                        UnityEditCaller.Edit.cancelSticker()
                    }
                }
            }
            "clotheGestureUpdate" -> {
                // Moves the current sticker. clothesPath is not changed. The six-field string has
                // the same layout as in sendMakeupParams, but the state comes from the local
                // stateInt, and gestureState is not updated.
                if (!StyleMakeupConfig.MakeupParams.isAiClothes) {
                    val x: Double? = methodCall.argument("x")
                    val y: Double? = methodCall.argument("y")
                    val scale: Double? = methodCall.argument("scale")
                    val state: String? = methodCall.argument("action")
                    var stateInt = 0;
                    when (state) {
                        "update" -> stateInt = 1
                        "end" -> stateInt = 2
                        else -> stateInt = 0;
                    }
                    AppLog.info("clotheGestureUpdate", "x: " + x + " \n y: " + y + " \n scale: " + scale)
                    StyleMakeupConfig.MakeupParams.clothesX = x!!.toFloat()
                    StyleMakeupConfig.MakeupParams.clothesY = y!!.toFloat()
                    StyleMakeupConfig.MakeupParams.scale = scale!!.toFloat()
                    // Six comma-separated fields in this order: clothesPath, clothesX, clothesY,
                    // vignette, scale, and gesture state.
                    StyleMakeupConfig.MakeupParams.stickerParams = StyleMakeupConfig.MakeupParams.clothesPath + ',' + StyleMakeupConfig.MakeupParams.clothesX + ',' + StyleMakeupConfig.MakeupParams.clothesY + ',' + StyleMakeupConfig.MakeupParams.vignette + ',' + StyleMakeupConfig.MakeupParams.scale + ',' + stateInt
                    AppLog.debug("stickerParams: " + StyleMakeupConfig.MakeupParams.stickerParams)
                    UnityEditCaller.Edit.updateStickerTransformation(StyleMakeupConfig.MakeupParams.stickerParams)
                }
            }
            "replaceClothesInit" -> {
                val sex: Int? = methodCall.argument("sex")
                var clothesPath: String? = methodCall.argument("clothesPath")
                var neckMaskPath: String? = methodCall.argument("neckMaskPath")
                var neckLinesPath: String? = methodCall.argument("neckLinesPath")
                var neckShadowPath: String? = methodCall.argument("neckShadowPath")
                val color1: String? = methodCall.argument("color1")
                val color2: String? = methodCall.argument("color2")
                val gradient: Int? = methodCall.argument("gradient")
                var sexOrZero: Int = sex?:0
                if (clothesPath == null || clothesPath?.equals("none") == true) { clothesPath = "" }
                if (neckMaskPath == null || neckMaskPath?.equals("none") == true) { neckMaskPath = "" }
                if (neckLinesPath == null || neckLinesPath?.equals("none") == true) { neckLinesPath = "" }
                if (neckShadowPath == null || neckShadowPath?.equals("none") == true) { neckShadowPath = "" }
                // replaceClothesParams joins sex, the four normalized paths and the three
                // bgColorParams fields into eight comma-separated fields, e.g. "0,/c,,,,1,B,A"
                // when no neck paths are sent. blushColor keeps the raw shadow path here and is
                // not turned into the joined form.
                StyleMakeupConfig.MakeupParams.bgColorParams = (
                    gradient.toString() + ',' + color2 + ',' + color1
                )
                StyleMakeupConfig.MakeupParams.sex = sexOrZero
                StyleMakeupConfig.MakeupParams.clothesPath = clothesPath
                StyleMakeupConfig.MakeupParams.lipColor = neckMaskPath
                StyleMakeupConfig.MakeupParams.eyeColor = neckLinesPath
                StyleMakeupConfig.MakeupParams.blushColor = neckShadowPath
                StyleMakeupConfig.MakeupParams.replaceClothesParams = (
                    sexOrZero.toString() + ',' + clothesPath + ',' + neckMaskPath + ','+ neckLinesPath + ','+ neckShadowPath + ','+ StyleMakeupConfig.MakeupParams.bgColorParams)
                AppLog.info("stickerParams: " + StyleMakeupConfig.MakeupParams.replaceClothesParams)
                UnityEditCaller.Edit.replaceClothesInit(StyleMakeupConfig.MakeupParams.replaceClothesParams)
            }
            "setRefineImageData" -> {
                val imagePath: String? = methodCall.argument("imagePath")
                val advancedParams :HashMap<String,Any>? = methodCall.argument("advancedParams")
                // imagePath must be present, or !! throws.
                UnityEditCaller.Edit.setRepaintTexture(imagePath!!)
                var params = "##########"
                if (advancedParams != null) {
                    StyleMakeupConfig.MakeupParams.filterName = buildParamString(advancedParams, true)
                    params = StyleMakeupConfig.MakeupParams.filterName
                }
                UnityEditCaller.Edit.setRenderingParams(params)
            }
            "getRefineImageData" -> {
                val advancedParams :HashMap<String,Any>? = methodCall.argument("advancedParams")
                if (advancedParams != null) {
                    // Only updates filterName. The first request below does not include it.
                    StyleMakeupConfig.MakeupParams.filterName = buildParamString(advancedParams)
                }
                var uuid = UUID.randomUUID();
                val path = context.cacheDir.toString() + "/." + uuid + ".png"
                // Same shape as requestFinalTexture: "2#" + path + "########".
                val param =  "2#" + path + "########"

                UnityEditCaller.Edit.requestFinalTexture(param)
                callbackBridge.setImageSavedListener {path,bSuccess ->
                    if (bSuccess) {
                        // The first file is read without being deleted, because the next line uses
                        // it as the repaint texture. It is marked with deleteOnExit only when a
                        // second render is requested.
                        var bytes = readFileBytes(path,false)
                        UnityEditCaller.Edit.setRepaintTexture(path)
                        advancedParams?.let {
                            StyleMakeupConfig.MakeupParams.filterName = buildParamString(advancedParams, true, true)
                            File(path).deleteOnExit()
                            uuid = UUID.randomUUID();
                            val path = context.cacheDir.toString() + "/." + uuid.toString() + ".png"
                            // The second request carries the full filterName, with advanced params
                            // and the clothes field. Its saved image goes to DeleteOnExitLambda,
                            // and no reply is sent for it.
                            val param =  "2#" + path + "#" + StyleMakeupConfig.MakeupParams.filterName
                            UnityEditCaller.Edit.requestFinalTexture(param)

                            // the second saved texture needs no answer
                            callbackBridge.setImageSavedListener(DeleteOnExitLambda)
                        }
                        activity?.runOnUiThread {
                            // The bytes of the first image are the reply, whether or not a second
                            // render was requested.
                            result.success(bytes)
                        }
                    } else {
                        activity?.runOnUiThread {
                            result.success(null)
                        }
                    }
                }
                return
            }
            "getRawImagePath" -> {
                var uuid = UUID.randomUUID();
                val path = context.cacheDir.toString() + "/." + uuid + ".png"
                // Empty fields except the path and a fixed "1,FFFFFF,FFFFFF" in the slot where
                // buildSettingsString puts bgColorParams.
                val param =  "0#" + path + "####1,FFFFFF,FFFFFF####"
                UnityEditCaller.Edit.requestFinalTexture(param)
                callbackBridge.setImageSavedListener {path,bSuccess ->
                    Log.d("", " 生成合成图 path " +path + " success " + bSuccess)
                    var map: HashMap<String, Any?>? = null
                    if (bSuccess) {
                        var file = File(path)
                        if (file.exists()) {
                            // The file is decoded only to read its size. readFileBytes then
                            // deletes it, and the reply map gives width and height as doubles.
                            var bitmap = BitmapFactory.decodeFile(file.path)
                            if (bitmap != null) {
                                var bytes = readFileBytes(path)
                                if (bytes != null) {
                                    map = HashMap<String, Any?>()
                                    map["rawImageByte"] = bytes
                                    map["imageWidth"] = bitmap.width.toDouble()
                                    map["imageHeight"] = bitmap.height.toDouble()
                                    result.success(map)
                                } else {
                                    result.success(null)
                                }
                            } else {
                                result.success(null)
                            }
                        } else {
                            result.success(null)
                        }
                    } else {
                        result.success(null)
                    }
                }
                return
            }
            "readRawImage" -> {
                readRawImage(methodCall, result)
                return
            }
            "setBackgroundMask" -> {
                val path: String? = methodCall.argument("makePath")
                val width: Int? = methodCall.argument("width")
                val height: Int? = methodCall.argument("height")
                var type: Int = 20

                activity?.runOnUiThread {
                    AppLog.debug("setBackgroundMask: $width x $height, $type")
                }

                // type is fixed at 20, e.g. "/m.png,720,1280,20". The call answers true.
                StyleMakeupConfig.MakeupParams.backgroundMask = path + ',' + width + ',' + height + ',' + type
                AppLog.debug("stickerParams: " + StyleMakeupConfig.MakeupParams.backgroundMask)
                UnityEditCaller.Edit.setBackgroundMask(StyleMakeupConfig.MakeupParams.backgroundMask)
            }
            "whiteFace" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    // Level is a percentage, so 80 gives 0.8. The raw percentage, not the
                    // fraction, is what goes to `applyStrength`.
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.whitenLevel = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.skinId, StyleMakeupConfig.whitenKey, value, bEnd)
                }
            }
            "xiaolian" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    // Same pattern as "whiteFace": the fraction goes into slimFaceLevel and the
                    // raw percentage goes to applyStrength with shapeId.
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.slimFaceLevel = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.shapeId, StyleMakeupConfig.slimFaceKey, value, bEnd)
                }
            }
            "heiyanquan" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    // The fraction goes into darkCircleLevel, and the percentage goes to
                    // applyStrength with skinId.
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.darkCircleLevel = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.skinId, StyleMakeupConfig.darkCircleKey, value, bEnd)
                }
            }
            "dispose" -> {
                // The engine state is cleared as well: adjustments is emptied, so later advanced
                // strings fall back to "##". The edit engine exits and Unity is paused, but the
                // view and its channel stay registered.
                callbackBridge.setContext(null)
                StyleMakeupConfig.MakeupParams.styleId = null
                StyleMakeupConfig.MakeupParams.adjustments.clear()
                UnityEditCaller.Edit.editEngineExit()
                UnityViewManager.isShown = false
                UnityViewManager.pause()
            }
            "qudou" -> {
                // Only logs the level, does not change any state, and answers true.
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
            }
            "falingwen" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    // Same percentage split as the other slider calls, stored in falingwenLevel.
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.falingwenLevel = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.skinId, StyleMakeupConfig.falingwenKey, value, bEnd)
                }
            }
            "fajixian" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    // Stores the fraction in hairlineLevel. Negative values are divided too, so
                    // -30 becomes -0.3.
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.hairlineLevel = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.shapeId, StyleMakeupConfig.hairlineKey, value, bEnd)
                }
            }
            "thinFace" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    // Here the fraction goes into faceLift, which the strings send under jawKey.
                    StyleMakeupConfig.MakeupParams.faceLift = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.shapeId, StyleMakeupConfig.jawKey, value, bEnd)
                }
            }
            "skinStrength" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    // The fraction goes into smoothLevel, under smoothKey.
                    StyleMakeupConfig.MakeupParams.smoothLevel = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.skinId, StyleMakeupConfig.smoothKey, value, bEnd)
                }
            }
            "yinying" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    // The fraction goes into shadowLevel, under shadowKey.
                    StyleMakeupConfig.MakeupParams.shadowLevel = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.skinId, StyleMakeupConfig.shadowKey, value, bEnd)
                }
            }
            "liangyan" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                AppLog.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    // The fraction goes into brightenEyeLevel, under brightenEyeKey.
                    StyleMakeupConfig.MakeupParams.brightenEyeLevel = valueFloat
                    applyStrength(StyleMakeupConfig.ResourceIds.skinId, StyleMakeupConfig.brightenEyeKey, value, bEnd)
                }
            }
            "showOriginal" -> {
                // Answers null whether or not isShow was sent.
                val show: Boolean? = methodCall.argument("isShow")
                show?.let {
                    UnityEditCaller.Common.showOriginalTexture(it)
                }
                result.success(null)
                return
            }
            "setDefaultPortraitValue" -> {
                val map: Map<String, Any>? = methodCall.argument("params")
                map?.let {
                    // The listener is set before the two sends below. The reply (true) comes when
                    // the renderer reports it is initialized, and the listener then sets itself
                    // back to null.
                    callbackBridge.setInitRendererListener {
                        activity?.runOnUiThread {
                            result.success(true)
                            callbackBridge.setInitRendererListener(null)
                        }
                    }
                    // Two sends in a row: resetToPreviewTexture with the filter string, then the
                    // full rendering params.
                    applyEditParams(map)
                    sendRenderingParams()
                }
                return
            }
            "setBgColor" -> {
                val color1: String? = methodCall.argument("color1")
                val color2: String? = methodCall.argument("color2")
                val gradient: Int? = methodCall.argument("gradient")
                // Uses the same "gradient,color2,color1" order as "setBGColor", but goes through
                // setChangeBackground.
                StyleMakeupConfig.MakeupParams.bgColorParams = (
                    gradient.toString() + ',' + color2 + ',' + color1
                )
                UnityEditCaller.Edit.setChangeBackground(StyleMakeupConfig.MakeupParams.bgColorParams)
                return
            }
            "setRefineEqualizedOpacity" -> {
                val value: Double? = methodCall.argument("value")
                AppLog.logWithTag("unity", "setRefineEqualizedOpacity $value")
                val uuid = UUID.randomUUID();
                val path = context.cacheDir.toString() + "/.yunfu_" + uuid
                StyleMakeupConfig.MakeupParams.cachePath = path
                // Same deferred pattern as the heal refine, with retouchMode 11 and a
                // ".yunfu_<uuid>" cache path.
                StyleMakeupConfig.MakeupParams.retouchMode = 11
                callbackBridge.setOnRefineDone {
                    activity?.runOnUiThread {
                        result.success(true)
                    }
                }
                coroutineScope.launch {
                    setRefineEqualizedOpacity(value)
                }
                return
            }
            "setImage"-> {
                var start = System.currentTimeMillis()
                // isShown is set before the image checks. isAiClothes changes only when it is
                // sent, and it decides how clothes strings are built in every later call.
                UnityViewManager.isShown = true
                val uint8List: ByteArray? = methodCall.argument("inputData")
                val maskInitList: ByteArray? = methodCall.argument("maskData")
                val color1: String? = methodCall.argument("color1")
                val color2: String? = methodCall.argument("color2")
                val gradient: Int? = methodCall.argument("gradient")
                val faceDetection: String? = methodCall.argument("fromWhere")
                // This local channel hides the class field of the same name inside this branch.
                val channel: String? = methodCall.argument("channel")
                val isAiClothes: Boolean? = methodCall.argument("isAiClothes")
                isAiClothes?.let {
                    StyleMakeupConfig.MakeupParams.isAiClothes = it
                }
                AppLog.debug("SetImage","SetImage->start")
                if (uint8List != null) {
                    // Face detection runs on the bytes before the edit engine starts. The reply
                    // (true) comes from the image-loaded listener, which also stores the
                    // background colours.
                    FacePlugin.detectFromBytes(uint8List)
                    UnityEditCaller.Edit.editEngineLaunch()

                    // shared between the load callback and the face detection job
                    var faceTime = 0L
                    callbackBridge.setOnImageLoaded { _, _, _ ->
                        StyleMakeupConfig.MakeupParams.bgColorParams = (
                            gradient.toString() + ',' + color2 + ',' + color1
                        )
                        AppLog.info("SetImage", "$faceDetection ${maskInitList?.size} ${System.currentTimeMillis() - faceTime}")
                        activity?.runOnUiThread {
                            result.success(true)
                        }
                    }
                    coroutineScope.launch {
                        faceTime = System.currentTimeMillis()
                        AppLog.info("SetImage", "${uint8List.size} ${faceTime - start}")
                    }
                }
                return
            }
            "onkeyportrait" -> {
                return
            }
            "wrinkleCleanup"-> {
                UnityEditCaller.DeepFaceRefine.wrinkleCleanup()
            }
            "fSetupFacesPoints" -> {
            }
            "isReady" -> {
                // Answers UnityViewManager's current ready flag instead of true.
                value = UnityViewManager.isReady
            }
            "create" -> {
                // Answers 0 and does nothing else.
                result.success(0)
                return
            }
            "initMagnifier"-> {
                // The sizes are read as Number and converted, so Dart ints and doubles both work.
                // Every one of them is required.
                val vWidth = methodCall.argument<Number>("vWidth")!!.toDouble()
                val vHeight = methodCall.argument<Number>("vHeight")!!.toDouble()
                val tWidth = methodCall.argument<Number>("tWidth")!!.toDouble()
                val tHeight = methodCall.argument<Number>("tHeight")!!.toDouble()
                magnifierHelper.prepare()
                // The Flutter texture is sized to vWidth by vHeight. The magnifier draws into it
                // each time UnityView.getInstance() reports an edit render. That static instance
                // is not necessarily the unityView field.
                flutterSurfaceTexture = flutterTextureRegistry.createSurfaceTexture()
                val surfaceTexture = flutterSurfaceTexture.surfaceTexture()
                surfaceTexture.setDefaultBufferSize(vWidth.toInt(), vHeight.toInt())
                magnifierHelper.bindTexture(surfaceTexture)
                val textureId = flutterSurfaceTexture.id().toInt()
                UnityView.getInstance().setEditRender(object : UnityInterface.EditRenderListener {
                    override fun onEditRender() {
                        AppLog.warn("===================glMagnifierRenderer===================")
                        magnifierHelper.drawFrame()
                    }
                })
                // This textureId parameter is Unity's magnifier texture, passed to the helper with
                // its size. It hides the Flutter texture id above, which is the one sent back as
                // the reply.
                callbackBridge.setMagnifierTextureListener { textureId: Int, width: Int, height: Int ->
                    magnifierHelper.setTexture(textureId, width, height)
                }

                callbackBridge.setMagnifierRenderListener {
                    magnifierHelper.requestRender()
                }
                // Requested last, after the texture and render listeners are in place, so Unity's
                // answers reach the helper.
                UnityEditCaller.Edit.requestMagnifierTexture(vWidth.toInt(), vHeight.toInt(), tWidth.toFloat(), tHeight.toFloat())
                value = textureId
            }
            else -> {
                // Unknown method names end here without reaching the shared reply below.
                result.notImplemented()
                return
            }
        }
        // The single reply for every branch that did not return: usually true, null for the brush
        // sizes, the flag for "isReady" and the texture id for "initMagnifier".
        result.success(value)
    }
}
