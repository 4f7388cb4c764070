package app.unity.flutter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import com.renbenix.pg_unity_view.UnityView
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.io.IOException
import kotlin.math.abs
import logging.AppLogger
import magnifier.MagnifierHelper
import scope.ViewCoroutineScope
import unity.embed.ResourceUnzipper
import unity.embed.UnityViewManager
import us.renbenix.u3dengine.edit.UnityEditCaller

@SuppressLint("NewApi")
class FlutterUnityView :
    PlatformView, UnityViewManager.Listener, MethodChannel.MethodCallHandler {

    private var unityView: UnityView
    var activity: Activity
        private set
    var context: Context
        private set
    private lateinit var makeupResPath: File
    private val logTime: String
    private val logPerson: String
    private val magnifierHelper: MagnifierHelper
    var coroutineScope: ViewCoroutineScope
        private set

    private fun applyStyleMakeup() {
        // An empty texture name (from "none") clears the mask and skips loading any package.
        if (StyleMakeupConfig.MakeupParams.textureName.isEmpty()) {
            StyleMakeupConfig.MakeupParams.maskPath = ""
            return
        }
        var future =
            StyleMakeupConfig.loadStyleMakeupParam(StyleMakeupConfig.MakeupParams.textureName)
        if (future == null) Exception("renderStyleMakeup Failed: parsePackageIndexJson failed")
        future?.run {
            var temp = ""
            // Throws if the loaded parameter has no item list.
            val count = items!!.size
            var makeupPath: MutableList<String> = ArrayList(count)
            for (i in 0 until count) {
                val itemPath = "|" + StyleMakeupConfig.MakeupParams.textureName + items!![i]["bundle"]
                temp += itemPath
                makeupPath.add(itemPath)
            }
            // The mask string is the tint followed by one "|"+textureName+bundle entry per item,
            // with no separator between texture name and bundle: tint 0.5, texture "/t", bundles
            // "a","b" give "0.5|/ta|/tb".
            StyleMakeupConfig.MakeupParams.maskPath =
                StyleMakeupConfig.MakeupParams.tint.toString() + temp
        }
    }


    private fun applyMakeupMap(value: Map<String?, Any?>?) {
        if (value != null) {
            // Values above 1 are taken as percentages: 80.0 becomes 0.8, while 1.0 and below pass
            // unchanged, so 1.5 becomes 0.015.
            StyleMakeupConfig.MakeupParams.tint = (value["makeupValue"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.tint > 1.0f)
                StyleMakeupConfig.MakeupParams.tint = StyleMakeupConfig.MakeupParams.tint / 100.0f
            StyleMakeupConfig.MakeupParams.textureName = when (value["makeup"]) {
                "default1" -> "$makeupResPath/makeup_default1"
                "default2" -> "$makeupResPath/makeup_default2"
                "default3" -> "$makeupResPath/makeup_default3"
                "none" -> ""
                else -> value["makeup"] as String
            }
            // Each cast throws if its key is missing or holds another type, leaving the fields
            // already assigned above changed.
            StyleMakeupConfig.MakeupParams.levelIndex = value["sex"] as Int
            StyleMakeupConfig.MakeupParams.setClothes(value["clothes"] as String)
            StyleMakeupConfig.MakeupParams.lipColor = value["neckPath"] as String
            StyleMakeupConfig.MakeupParams.eyeColor = value["neckShadowPath"] as String
            StyleMakeupConfig.MakeupParams.colorName = value["neckLinePath"] as String
            StyleMakeupConfig.MakeupParams.scale = (value["clotheScale"] as Double).toFloat()
            StyleMakeupConfig.MakeupParams.intensity = (value["clotheX"] as Double).toFloat()
            StyleMakeupConfig.MakeupParams.grain = (value["clotheY"] as Double).toFloat()
            //磨皮
            StyleMakeupConfig.MakeupParams.clarity = (value["mopi"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.clarity > 1.0f)
                StyleMakeupConfig.MakeupParams.clarity = StyleMakeupConfig.MakeupParams.clarity / 100.0f
            //美白
            StyleMakeupConfig.MakeupParams.brightness = (value["meibai"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.brightness > 1.0f)
                StyleMakeupConfig.MakeupParams.brightness = StyleMakeupConfig.MakeupParams.brightness / 100.0f
            //阴影
            StyleMakeupConfig.MakeupParams.softness = (value["yinying"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.softness > 1.0f)
                StyleMakeupConfig.MakeupParams.softness = StyleMakeupConfig.MakeupParams.softness / 100.0f
            //瘦脸
            StyleMakeupConfig.MakeupParams.faceLift = (value["shoulian"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.faceLift > 1.0f)
                StyleMakeupConfig.MakeupParams.faceLift = StyleMakeupConfig.MakeupParams.faceLift / 100.0f
            StyleMakeupConfig.MakeupParams.highlight = (value["xiaolian"] as Double).toFloat()
            if (StyleMakeupConfig.MakeupParams.highlight > 1.0f)
                StyleMakeupConfig.MakeupParams.highlight = StyleMakeupConfig.MakeupParams.highlight / 100.0f
            //发际线
            StyleMakeupConfig.MakeupParams.exposure = (value["fajixian"] as Double).toFloat()
            // Only exposure compares the magnitude, so negative percentages scale too: -30 becomes
            // -0.3. The other fields leave negative values unscaled.
            if (abs(StyleMakeupConfig.MakeupParams.exposure) > 1.0f)
                StyleMakeupConfig.MakeupParams.exposure = StyleMakeupConfig.MakeupParams.exposure / 100.0f

            // Both calls read fields assigned above, so they must run after every assignment.
            sendMakeupParams()
            applyStyleMakeup()
        }
    }

    private fun sendMakeupParams() {

        // An empty or "none" thumbnail sends an empty string instead of a parameter list.
        if (StyleMakeupConfig.MakeupParams.thumbnail.isEmpty() || StyleMakeupConfig.MakeupParams.thumbnail == "none") {
            if (StyleMakeupConfig.MakeupParams.hasFilter) {
                StyleMakeupConfig.MakeupParams.setBlushColor("")
            } else {
                StyleMakeupConfig.MakeupParams.setMakeupParamString("")
            }
        } else {
            if (StyleMakeupConfig.MakeupParams.hasFilter) {
                // Five comma-separated fields in this fixed order. The non-filter string below has
                // six.
                StyleMakeupConfig.MakeupParams.setBlushColor(
                    "${StyleMakeupConfig.MakeupParams.levelIndex}," +
                            "${StyleMakeupConfig.MakeupParams.thumbnail}," +
                            "${StyleMakeupConfig.MakeupParams.lipColor}," +
                            "${StyleMakeupConfig.MakeupParams.colorName}," +
                            "${StyleMakeupConfig.MakeupParams.eyeColor}"
                )
            } else {
                StyleMakeupConfig.MakeupParams.setMakeupParamString(
                    "${StyleMakeupConfig.MakeupParams.thumbnail}," +
                            "${StyleMakeupConfig.MakeupParams.intensity}," +
                            "${StyleMakeupConfig.MakeupParams.grain}," +
                            "${StyleMakeupConfig.MakeupParams.vignette}," +
                            "${StyleMakeupConfig.MakeupParams.scale}," +
                            "${StyleMakeupConfig.MakeupParams.layerIndex}"
                )
            }
        }
    }


    /**
     * 准备资源
     */
    @Throws(IOException::class)
    private fun prepareMakeupResources() {
        // makeupResPath must be set before applyMakeupMap runs, because the default names build on
        // it and the lateinit property throws while unset.
        makeupResPath = File("${context.cacheDir}/makeup/default")
        // Both branches unzip the archive into the same folder. This one only adds logging when
        // the folder already holds files.
        if (makeupResPath.exists() && (makeupResPath.listFiles()?.size ?: 0) != 0) {
            makeupResPath.deleteOnExit()
            AppLogger.log("makeup res: delete")
            makeupResPath.mkdirs()
            ResourceUnzipper.unzip(context, "makeup_android.zip", makeupResPath.path)
            AppLogger.log("makeup unzip: is Ok")
            return
        }
        makeupResPath.mkdirs()
        ResourceUnzipper.unzip(context, "makeup_android.zip", makeupResPath.path)
    }

    private fun applyStrength(strengthId: Int, content: String?, valueObj: Any?, state: Boolean?) {

        val strengthString = when (strengthId) {
            3 -> {
                if (StyleMakeupConfig.MakeupParams.textureName.isEmpty()) {
                    UnityEditCaller.Edit.setStrengthWithMode("")
                    return
                }
                "${strengthId},,${StyleMakeupConfig.MakeupParams.tint},${if (state!!) 1 else 0}"
            }
            // The value arrives as a percentage: mode 2, content "lip", 50.0, true gives
            // "2,lip,0.5,1".
            2, 4 -> "${strengthId},${content},${((valueObj as Double) / 100).toFloat()},${if (state!!) 1 else 0}"
            // Mode 1 sends the raw value with no scaling and no state field.
            1 -> "${strengthId},bg,${valueObj}"
            else -> ""
        }
        UnityEditCaller.Edit.setStrengthWithMode(strengthString)
    }


    override fun dispose() {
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
}
