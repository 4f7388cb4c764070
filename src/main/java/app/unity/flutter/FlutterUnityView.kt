package app.unity.flutter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.renbenix.pg_unity_view.UnityView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.view.TextureRegistry
import java.io.File
import java.io.IOException
import java.util.HashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import logger.DeepVisionLogger
import magnifier.MagnifierHelper
import unity.embed.UnityViewManager
import us.renbenix.u3dengine.edit.UnityEditCaller

@SuppressLint("NewApi")
class FlutterUnityView : PlatformView, MethodChannel.MethodCallHandler, UnityViewManager.Listener {

    //Flutter
    private var textureRegistry: TextureRegistry? = null
    private var flutterSurfaceTexture: TextureRegistry.SurfaceTextureEntry? =
        null     //surface texture的引用
    private var activity: Activity? = null

    private var file: File? = null

    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    private val magnifierHelper: MagnifierHelper
    private lateinit var unityView: UnityView //和PlatformView绑定的唯一View
    private val callbackBridge: EditCallbackImpl
    private lateinit var job: Job
    private lateinit var coroutineScope: CoroutineScope //协程
    private lateinit var flutterTextureRegistry: TextureRegistry //Flutter类，有注册用处

    private val modelPath: String
    private val assetPath: String

    @Throws(IOException::class)
    constructor(
        context: Context,
        activity: Activity?,
        textureRegistry: TextureRegistry,
        messenger: BinaryMessenger,
        i: Int,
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

        DeepVisionLogger.log("getUnityView", "getUnityView")
        //初始化基本控件
        unityView = createUnityView()
        // The channel name carries i, so each view instance gets its own channel.
        channel = MethodChannel(messenger, "pg_unity_view_$i")
        channel!!.setMethodCallHandler(this)
        UnityViewManager.addListener(this)
        //回调代理，让Unity和Flutter侧产生关联
        callbackBridge = EditCallbackImpl.getInstance()
        callbackBridge.register()
        callbackBridge.setContext(context)
        prepareMakeupResources()

        this.modelPath = "proEdit"

        this.assetPath = "changeBg"

    }

    private fun sendRenderingParams() {
        val config = StyleMakeupConfig
        val params = StyleMakeupConfig.MakeupParams
        val hasTexture = params.hasFilter
        sendMakeupParams()
        val femaleFlag = params.thumbnail.length
        val settings =
            config.smoothKey + "," + params.clarity + "|" + config.whitenKey + "," + params.meibai + "|" + config.shadowKey + "," + params.softness + "#" + params.maskPath + "#" + config.jawKey + "," + params.shoulian + "|" + config.slimFaceKey + "," + params.highlight + "|" + config.hairlineKey + "," + params.exposure + "|" + config.darkCircleKey + "," + params.saturation + "|" + config.foreheadLineKey + "," + params.sharpness + "|" + config.brightenEyeKey + "," + params.warmth + "#" + params.resolution + "#" + params.skinType
        UnityEditCaller.Edit.setRenderingParams(settings)
    }

    /**
     * Suspends until the image-saved callback delivers a result. Cancelling only stops the wait;
     * the request already sent to Unity is not withdrawn.
     */
    private suspend fun requestEditTexture(sb: String): RequestFinalResult =
        suspendCancellableCoroutine { cont ->
            val requestStr = "1#$sb"
            // The listener is set before the request is sent, so a result that comes back straight
            // away is not lost.
            callbackBridge.setImageSavedListener { result ->
                if (cont.isActive) {
                    cont.resume(result)
                }
            }
            UnityEditCaller.Edit.requestFinalTexture(requestStr)
        }

    private fun buildParamString(
        p: HashMap<String, Any>?,
        b: Boolean = false,
        b1: Boolean = false
    ): String {
        // 参数为空或空集合时返回空字符串
        if (p == null || p.isEmpty()) return ""
        // Must run first, because the string below is read from MakeupParams after this call has
        // updated it.
        applyParams(p)
        val ms = StyleMakeupConfig
        val mp = StyleMakeupConfig.MakeupParams
        // With a filter, this slot holds blushColor only when b1 is set and is otherwise empty;
        // without a filter it holds skinType.
        val hairRaw = if (mp.hasFilter) {
            if (b1) mp.blushColor else ""
        } else {
            mp.skinType
        }
        val femaleFlag = mp.thumbnail.length
        // Passing b replaces the advanced section with "##".
        val suffix = if (b) "##" else buildAdvancedParamString()
        // Segments are positional. Pairs are "key,value" joined by "|", groups are joined by "#",
        // e.g. "smoothKey,clarity|whitenKey,meibai|shadowKey,softness#maskPath#...".
        return ms.smoothKey + "," + mp.clarity + "|" + ms.whitenKey + "," + mp.meibai + "|" + ms.shadowKey + "," + mp.softness + "#" + mp.maskPath + "#" + ms.jawKey + "," + mp.shoulian + "|" + ms.slimFaceKey + "," + mp.highlight + "|" + ms.hairlineKey + "," + mp.exposure + "|" + ms.darkCircleKey + "," + mp.saturation + "|" + ms.foreheadLineKey + "," + mp.sharpness + "|" + ms.brightenEyeKey + "," + mp.warmth + "#" + mp.resolution + "#" + hairRaw + "#" + suffix
    }

    /**
     * Keys are sent exactly as spelled; each one maps to a MakeupParams field.
     */
    private fun buildMakeupMap(): Map<String?, Any?> {
        val mp = StyleMakeupConfig.MakeupParams
        return mapOf(
            "makeup" to mp.textureName,
            "yinying" to mp.softness,
            "mopi" to mp.clarity,
            "clotheY" to mp.grain,
            "clotheX" to mp.intensity,
            "fajixian" to mp.exposure,
            "makeupValue" to mp.presetKey,
            "meibai" to mp.meibai,
            "shoulian" to mp.shoulian,
            "xiaolian" to mp.highlight,
            "clotheScale" to mp.scale,
            "neckLinePath" to mp.colorName,
            "neckShadowPath" to mp.eyeColor,
            "neckPath" to mp.lipColor,
            "clothes" to mp.thumbnail,
            "sex" to mp.levelIndex
        )
    }

    /** Request for texture */
    private suspend fun requestTexture(s: String): RequestFinalResult =
        suspendCancellableCoroutine { cont ->
            val settings = buildSettingsString(s, true)
            callbackBridge.setImageSavedListener(fun(result: RequestFinalResult) {
                    try {
                        if (cont.isActive) {
                            cont.resume(result)
                            return
                        }
                    } catch (exception: Exception) {
                        // Exceptions are printed instead of rethrown, so they never reach the
                        // caller of the callback.
                        exception.printStackTrace()
                    }
            })
            UnityEditCaller.Edit.requestFinalTexture(settings)
        }

}
