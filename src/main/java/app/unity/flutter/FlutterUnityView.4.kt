package app.unity.flutter

import unity.embed.UnityViewManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import magnifier.MagnifierRenderer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log

import com.renbenix.pg_unity_view.UnityView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.view.TextureRegistry
import java.io.File
import java.util.HashMap
import java.util.UUID

import logger.DeepVisionLogger
import aldaZa.AppLog
import tordavia.plugin.FacePlugin

import us.renbenix.nativeinterface.UnityInterface
import us.renbenix.u3dengine.edit.EditModel
import us.renbenix.u3dengine.edit.UnityEditCaller

/**
 * Platform view that routes Flutter method-channel calls to the embedded Unity edit engine.
 * Editing state lives in the shared `StyleMakeupConfig.MakeupParams`, not in this instance.
 */
@SuppressLint("NewApi")
class FlutterUnityView: PlatformView, MethodChannel.MethodCallHandler,
    UnityViewManager.ReadyCallback{
    /**
     * `makeupResPath` must be assigned before "makeup" resolves a default name. Reading it earlier
     * throws.
     */
    private lateinit var makeupResPath: File
    private var magnifierTextureRegistry: TextureRegistry?
    private lateinit var flutterSurfaceTexture: TextureRegistry.SurfaceTextureEntry
    var context: Context
    var activity: Activity?
    private var flutterTextureRegistry: TextureRegistry?
    private var job: Job?
    private var coroutineScope: CoroutineScope
    private val magnifierHelper: MagnifierRenderer
    private var unityView: UnityView
    private var channel: MethodChannel
    /**
     * Single-slot listeners. Code here clears them with null after one use, so each pending reply
     * is answered once.
     */
    private val callbackBridge: EditCallbackImpl
    private val channelName: String
    private val viewType: String


    /**
     * Branches that end in `return` answer `result` themselves, often later from an engine
     * callback. All other branches fall through to the single `result.success(value)` at the end.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        DeepVisionLogger.info("PGSDK untiy_render " + methodCall.method)
        // The reply defaults to true. Branches set it to null, a readiness flag or a texture id.
        var value: Any? = true
        when (methodCall.method) {
            "sendMessage" -> {
                val gameObjectName: String? = methodCall.argument("gameObject")
                val methodNameName: String? = methodCall.argument("methodName")
                val message: String? = methodCall.argument("message")
                UnityViewManager.sendMessage(gameObjectName, methodNameName, message)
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
                // This answers only when `initialize` invokes its callback. A null `activity`
                // throws at `!!`.
                UnityViewManager.initialize(activity!!) {
                    result.success(true)
                }
                return
            }

            "setRefineWrinkleOpacity" -> {
                val type: String? = methodCall.argument("type")
                val faceIndex: Int? = methodCall.argument("faceIndex")
                // This local `value` hides the reply variable. The branch answers from the refine
                // callback instead.
                val value: Double? = methodCall.argument("value")
                val rendered: Boolean? = methodCall.argument("rendered")
                DeepVisionLogger.logWithTag("unity", "setRefineWrinkleOpacity $type $faceIndex $value")
                // An unlisted type leaves style at 0.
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
                // For example, "<cacheDir>/.<type>_<uuid>.jpg". The leading dot hides the file,
                // and the UUID keeps each request's output distinct.
                val path = context.cacheDir.toString() + "/." + type + "_" + uuid + ".jpg"
                StyleMakeupConfig.MakeupParams.setCachePath(path)
                StyleMakeupConfig.MakeupParams.setStyleIndex(style)
                // A missing value throws at `!!` before anything is sent to the engine.
                StyleMakeupConfig.MakeupParams.setSoftness(value!!.toFloat())
                // The listener is registered before the engine call below so it is in place when
                // the refine completes. The reply is posted to the UI thread, and there is none
                // while `activity` is null.
                callbackBridge.setOnRefineDone {
                    activity?.runOnUiThread {
                        result.success(true)
                    }
                }
                // Both branches store the same adjustment and differ only in the last field: 0
                // when `rendered` is true, otherwise 1. For example, faceIndex 0 and value 0.5
                // give "<type>,0,0.5,1". A missing faceIndex is written as "null".
                var param = StringBuilder()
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
                val value: Double? = methodCall.argument("value")
                DeepVisionLogger.logWithTag("unity", "setRefineHealOpacity $value")
                val uuid = UUID.randomUUID();
                // Unlike the wrinkle path, this cache name has no extension.
                val path = context.cacheDir.toString() + "/.qudou_" + uuid
                StyleMakeupConfig.MakeupParams.setCachePath(path)
                StyleMakeupConfig.MakeupParams.setStyleIndex(8)
                callbackBridge.setOnRefineDone {
                    activity?.runOnUiThread {
                        result.success(true)
                    }
                }
                // The engine call runs in the coroutine scope, and the answer comes from the
                // refine-done callback.
                coroutineScope.launch {
                    UnityEditCaller.DeepFaceRefine.setRefineHealOpacity(value.toString())
                }
                return
            }
            "undo" -> {
                // The one-shot edit listener is set before `movePrevious` so the completion cannot
                // be missed. It returns the editor to Normal, replies with the two enable flags on
                // the UI thread, and then clears itself.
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
                val mode: String? = methodCall.argument("mode")
                val isEnterMode: String? = methodCall.argument("isEnterMode")
                // For example, mode "1" and isEnterMode "1" give "1, 1", with a space after the
                // comma.
                var runModeType = "$mode, $isEnterMode"
                mode?.let {
                    UnityEditCaller.Edit.setCurrentBrushMode(runModeType)
                    // An empty clothesId or "none" means no clothes, so any sticker is cancelled.
                    // Otherwise `hasFilter` chooses between the neck/clothes update and the free
                    // sticker transform. The same rule is used in `exitCurrentModule`.
                    if (StyleMakeupConfig.MakeupParams.clothesId.isEmpty() || StyleMakeupConfig.MakeupParams.clothesId.equals("none")) {
                        UnityEditCaller.Edit.cancelSticker()
                    } else {
                        if (StyleMakeupConfig.MakeupParams.hasFilter) {
                            UnityEditCaller.Edit.updateNeckOrClothes(StyleMakeupConfig.MakeupParams.clothesColor)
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
                val bOk: Boolean? = methodCall.argument("bOk")
                bOk?.let {
                    // "1" is sent when `bOk` is true and "0" otherwise. The brush mode is then
                    // reset to "0,0".
                    val commitType = if (it) { "1" } else { "0" }
                    UnityEditCaller.Edit.resetBrushMaskToNormalState(commitType)
                    UnityEditCaller.Edit.setCurrentBrushMode("0,0")
                }
                // The magnifier is released before the Flutter texture it draws into.
                // `flutterSurfaceTexture` is only assigned by `initMagnifier`, so reaching this
                // line before that call throws `UninitializedPropertyAccessException`.
                if (magnifierHelper.isActive) {
                    DeepVisionLogger.warn("======================释放放大镜======================")
                    magnifierHelper.release()
                }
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
                val params: Map<String, Any>? = methodCall.argument("params")
                DeepVisionLogger.debug("enterModule: $params")
                // `params` and its "type" entry are required. A non-String type fails the cast.
                var moduleName: String = params!!.get("type") as String
                StyleMakeupConfig.MakeupParams.setModelName(moduleName)
            }
            "exitCurrentModule" -> {
                val params: Map<String, Any>? = methodCall.argument("params")
                DeepVisionLogger.info("exitCurrentModule", params.toString())
                params?.let {
                    // "needCommit" must be a Boolean. A missing entry makes the cast throw.
                    var needCommit = params.get("needCommit") as Boolean;
                    // The parameters are snapshotted before and after `applyEditParams`. Only when
                    // not committing and the snapshots differ is the current module's rendering
                    // rebuilt.
                    var map1 = buildMakeupMap()
                    applyEditParams(params)
                    var map2 = buildMakeupMap()
                    if (!needCommit) {
                        DeepVisionLogger.info("currentParamsMap1: $map1")
                        DeepVisionLogger.info("currentParamsMap: $map2")
                        if (!map1.equals(map2)) {
                            DeepVisionLogger.info("exitCurrentModule need make ")
                            var cachePath = StyleMakeupConfig.MakeupParams.modelName
                            if (cachePath == StyleMakeupConfig.SoftSkin.MakeupName || cachePath == StyleMakeupConfig.SoftSkin.SoftSkinName) {
                                getRenderer()
                            } else if (cachePath == StyleMakeupConfig.SoftSkin.ClothesName) {
                                if (StyleMakeupConfig.MakeupParams.clothesId.isEmpty() || StyleMakeupConfig.MakeupParams.clothesId.equals("none")) {
                                    UnityEditCaller.Edit.cancelSticker()
                                } else {
                                    if (StyleMakeupConfig.MakeupParams.hasFilter) {
                                        UnityEditCaller.Edit.updateNeckOrClothes(StyleMakeupConfig.MakeupParams.clothesColor)
                                    } else {
                                        UnityEditCaller.Edit.updateStickerTransformation(StyleMakeupConfig.MakeupParams.stickerParams)
                                    }
                                }
                            } else if (cachePath == StyleMakeupConfig.SoftSkin.RefineName) {
                                // nothing to rebuild for this module
                            }
                        } else {
                            DeepVisionLogger.info("exitCurrentModule do not need make ")
                        }
                    }
                }
                // This branch always answers 0, whether or not params were given.
                result.success(0)
                return
            }
            "setPaintSize" -> {
                val size: Double? = methodCall.argument("value")
                // Prefix 1 selects the brush and 2 the eraser. For example, size 20.0 gives
                // "1,20.0". The call answers null.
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
                // Both coordinates are required, and a missing one throws at `!!`.
                UnityEditCaller.Edit.updateMagnifierRenderCameraFocusPoint(callX?.toFloat()!!, callY?.toFloat()!!)
                val model: String? = methodCall.argument("action")
                DeepVisionLogger.debug("paintUpdate: x: $callX, y: $callY, model: $model")
                var state = 0
                // "update" maps to 1, "end" to 2, and anything else, including a missing action,
                // maps to 0.
                when (model) {
                    "update" -> state = 1
                    "end" -> state = 2
                    else -> state = 0
                }
                StyleMakeupConfig.MakeupParams.setLayerIndex(state)
                // For example, x 120.0 and y 340.0 during a move give "120.0,340.0,1".
                var parameter = "$callX,$callY,${StyleMakeupConfig.MakeupParams.layerIndex}"
                // Only the end of a stroke (state 2) waits for the engine's edit-done reply. Start
                // and move events are answered at once, so touch updates are never held back.
                if (StyleMakeupConfig.MakeupParams.layerIndex == 2) {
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
                // This is sent after the listener above is registered, so the end-of-stroke
                // completion finds it.
                UnityEditCaller.Edit.onBrushTouchPositionChanged(parameter)
                return
            }
            "paintCanvasScale" -> {
                val x: Double? = methodCall.argument("x")
                val y: Double? = methodCall.argument("y")
                val minScale: Double? = methodCall.argument("minScale")
                val maxScale: Double? = methodCall.argument("maxScale")
                val scale: Double? = methodCall.argument("scale")
                val model: String? = methodCall.argument("action")
                val isReset: Boolean? = methodCall.argument("reset")
                var state = 0
                when (model) {
                    "update" -> state = 1
                    "end" -> state = 2
                    else -> state = 0
                }
                // For example, x 0.5, y 0.5, scale 1.2, min 1.0, max 3.0, action "update" and
                // reset false give "0.5,0.5,1.2,1.0,3.0,1,0,1". The last field is always 1.
                // `reset` must be present or `!!` throws.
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
                // The colours are written as gradient, color2, color1, in that order. A missing
                // gradient becomes "null".
                StyleMakeupConfig.MakeupParams.setBgColorParams(
                    gradient.toString() + ',' + color2 + ',' + color1
                )
                DeepVisionLogger.debug("stickerParams: " + StyleMakeupConfig.MakeupParams.bgColor)
                UnityEditCaller.Edit.setBGColor(StyleMakeupConfig.MakeupParams.bgColor)
            }
            "makeupClearSuit" -> {
                DeepVisionLogger.info("Method", "makeupClearSuit")
                StyleMakeupConfig.MakeupParams.setTextureName("")
                UnityEditCaller.Edit.cancelStyleMakeup()
            }
            "makeup" -> {
                val tintVal: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                var textureName: String? = methodCall.argument("resPath")
                val selected: Boolean? = methodCall.argument("selected")
                tintVal?.let {
                    // Level is a percentage scaled to 0..1, so 50 gives 0.5. The tint is only
                    // written when it changes.
                    var tint = it.toFloat()/100;
                    if (StyleMakeupConfig.MakeupParams.tint != tint) {
                        StyleMakeupConfig.MakeupParams.setTint(tint)
                    }
                }
                DeepVisionLogger.debug("makeup: level: $tintVal, resPath: $textureName selected: $selected bEnd:$bEnd")
                textureName?.let {
                    var makeupPath: String? = null;
                    // "default1" through "default5" resolve to folders under `makeupResPath`. Any
                    // other name is used as given.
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
                    StyleMakeupConfig.MakeupParams.setTextureName(makeupPath ?: it)
                }
                selected?.let {
                    if (it) {
                        applyStyleMakeup()
                        UnityEditCaller.Edit.changeMakeup(StyleMakeupConfig.MakeupParams.maskPath)
                    } else {
                        // Deselecting passes an empty key with the current tint.
                        buildMakeupOrNull(
                            StyleMakeupConfig.SoftSkin.MakeupId, "",
                            StyleMakeupConfig.MakeupParams.tint, bEnd)
                    }
                }
            }
            "updateNeckOrClothes" -> {
                val sex: Int? = methodCall.argument("sex")
                var clothesPath: String? = methodCall.argument("clothesPath")
                val neckMaskPath: String? = methodCall.argument("neckMaskPath")
                val neckLinesPath: String? = methodCall.argument("neckLinesPath")
                val neckShadowPath: String? = methodCall.argument("neckShadowPath")
                val Sex: Int = sex?:0
                Log.d("", "clothesPath $clothesPath")
                // A missing path or "none" both become "". The empty path then selects
                // `cancelSticker` below.
                if (clothesPath == null || clothesPath?.equals("none") == true) {
                    clothesPath = ""
                }
                val neckMaskPathStr = if (neckMaskPath == null || neckMaskPath?.equals("none") == true) { "" } else { neckMaskPath }
                val neckLinesPathStr = if (neckLinesPath == null || neckLinesPath?.equals("none") == true) { "" } else { neckLinesPath }
                val neckShadowPathStr = if (neckShadowPath == null || neckShadowPath?.equals("none") == true) { "" } else { neckShadowPath }
                StyleMakeupConfig.MakeupParams.setSex(Sex)
                StyleMakeupConfig.MakeupParams.setClothesName(clothesPath)
                StyleMakeupConfig.MakeupParams.setLipColor(neckMaskPathStr)
                StyleMakeupConfig.MakeupParams.setEyeColor(neckLinesPathStr)
                StyleMakeupConfig.MakeupParams.setBlushColor(neckShadowPathStr)
                // The clothes string is read back from MakeupParams after the setters above, so
                // those setters must run first. It has five fields: levelIndex, clothesId,
                // lipColor, eyeColor and blushColor.
                StyleMakeupConfig.MakeupParams.setClothesColor(
                            StyleMakeupConfig.MakeupParams.levelIndex.toString() + ',' +
                            StyleMakeupConfig.MakeupParams.clothesId + ',' +
                            StyleMakeupConfig.MakeupParams.lipColor + ',' +
                            StyleMakeupConfig.MakeupParams.eyeColor + ',' +
                            StyleMakeupConfig.MakeupParams.blushColor)
                DeepVisionLogger.debug("stickerParams: " + StyleMakeupConfig.MakeupParams.clothesColor)
                if (clothesPath == "") {
                    UnityEditCaller.Edit.cancelSticker()
                } else {
                    UnityEditCaller.Edit.updateNeckOrClothes(StyleMakeupConfig.MakeupParams.clothesColor)
                }
            }
            "changeClothe" -> {
                // Gesture placement applies only when `hasFilter` is false. Otherwise the call is
                // ignored and still answered true.
                if (!StyleMakeupConfig.MakeupParams.hasFilter) {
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
                    DeepVisionLogger.info("changeClothe " + path)
                    // "none" clears the clothes. Any other value, including null, goes down the
                    // `!!` path, and null throws there.
                    if (path != "none") {
                        StyleMakeupConfig.MakeupParams.setClothesName(path!!)
                        // x, y and scale are stored through the contrast, sharpness and scale
                        // setters that `buildStickerParams` reads.
                        StyleMakeupConfig.MakeupParams.setContrast(x!!.toFloat())
                        StyleMakeupConfig.MakeupParams.setSharpness(y!!.toFloat())
                        StyleMakeupConfig.MakeupParams.setScale(scale!!.toFloat())
                        StyleMakeupConfig.MakeupParams.setLayerIndex(stateInt)
                        buildStickerParams()
                        DeepVisionLogger.info("stickerParams: " + StyleMakeupConfig.MakeupParams.stickerParams)
                        UnityEditCaller.Edit.updateStickerTransformation(StyleMakeupConfig.MakeupParams.stickerParams)
                    } else {
                        StyleMakeupConfig.MakeupParams.setClothesName("")
                        UnityEditCaller.Edit.cancelSticker()
                    }
                }
            }
            "clotheGestureUpdate" -> {
                if (!StyleMakeupConfig.MakeupParams.hasFilter) {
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
                    DeepVisionLogger.info("clotheGestureUpdate", "x: " + x + " \n y: " + y + " \n scale: " + scale)
                    StyleMakeupConfig.MakeupParams.setContrast(x!!.toFloat())
                    StyleMakeupConfig.MakeupParams.setSharpness(y!!.toFloat())
                    StyleMakeupConfig.MakeupParams.setScale(scale!!.toFloat())
                    // Six comma-separated fields in this order: clothesId, intensity, grain,
                    // vignette, scale, and gesture state.
                    StyleMakeupConfig.MakeupParams.setStickerParams(StyleMakeupConfig.MakeupParams.clothesId + ',' + StyleMakeupConfig.MakeupParams.intensity + ',' + StyleMakeupConfig.MakeupParams.grain + ',' + StyleMakeupConfig.MakeupParams.vignette + ',' + StyleMakeupConfig.MakeupParams.scale + ',' + stateInt)
                    DeepVisionLogger.debug("stickerParams: " + StyleMakeupConfig.MakeupParams.stickerParams)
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
                var Sex: Int = sex?:0
                if (clothesPath == null || clothesPath?.equals("none") == true) { clothesPath = "" }
                if (neckMaskPath == null || neckMaskPath?.equals("none") == true) { neckMaskPath = "" }
                if (neckLinesPath == null || neckLinesPath?.equals("none") == true) { neckLinesPath = "" }
                if (neckShadowPath == null || neckShadowPath?.equals("none") == true) { neckShadowPath = "" }
                // The background string must be set first, because `replaceClothesParams` appends
                // it. For example, sex 0, no clothes or neck paths, and gradient 1 with two
                // colours give "0,,,,,1,<color2>,<color1>".
                StyleMakeupConfig.MakeupParams.setBgColorParams(
                    gradient.toString() + ',' + color2 + ',' + color1
                )
                StyleMakeupConfig.MakeupParams.setSex(Sex)
                StyleMakeupConfig.MakeupParams.setClothesName(clothesPath)
                StyleMakeupConfig.MakeupParams.setLipColor(neckMaskPath)
                StyleMakeupConfig.MakeupParams.setEyeColor(neckLinesPath)
                StyleMakeupConfig.MakeupParams.setBlushColor(neckShadowPath)
                StyleMakeupConfig.MakeupParams.setReplaceClothesParams(
                    Sex.toString() + ',' + clothesPath + ',' + neckMaskPath + ','+ neckLinesPath + ','+ neckShadowPath + ','+ StyleMakeupConfig.MakeupParams.bgColor)
                DeepVisionLogger.info("stickerParams: " + StyleMakeupConfig.MakeupParams.replaceClothesParams)
                UnityEditCaller.Edit.replaceClothesInit(StyleMakeupConfig.MakeupParams.replaceClothesParams)
            }
            "setRefineImageData" -> {
                val imagePath: String? = methodCall.argument("imagePath")
                val advancedParams :HashMap<String,Any>? = methodCall.argument("advancedParams")
                // `imagePath` is required. Without advanced params a fixed placeholder parameter
                // string is sent.
                UnityEditCaller.Edit.setRepaintTexture(imagePath!!)
                var params = "##########"
                if (advancedParams != null) {
                    StyleMakeupConfig.MakeupParams.setRenderParams(buildParamString(advancedParams, true))
                    params = StyleMakeupConfig.MakeupParams.filterName
                }
                UnityEditCaller.Edit.setRenderingParams(params)
            }
            "getRefineImageData" -> {
                val advancedParams :HashMap<String,Any>? = methodCall.argument("advancedParams")
                if (advancedParams != null) {
                    StyleMakeupConfig.MakeupParams.setRenderParams(buildParamString(advancedParams))
                }
                var filePath = UUID.randomUUID();
                val path = context.cacheDir.toString() + "/." + filePath + ".png"
                val param =  "2#" + path + "########"

                UnityEditCaller.Edit.requestFinalTexture(param)
                // On success the bytes are read first, because the same callback slot is reused
                // below. With advanced params, a second render using `filterName` is requested
                // into a fresh file. Its listener is replaced with a no-op so this call is
                // answered only once.
                callbackBridge.setOnImageSaved{path,bSuccess ->
                    if (bSuccess) {
                        var bytes = readFileBytes(path,false)
                        UnityEditCaller.Edit.setRepaintTexture(path)
                        advancedParams?.let {
                            StyleMakeupConfig.MakeupParams.setRenderParams(buildParamString(advancedParams, true, true))
                            // `deleteOnExit` removes the first file only when the process ends,
                            // not right away.
                            File(path).deleteOnExit()
                            filePath = UUID.randomUUID();
                            val path = context.cacheDir.toString() + "/." + filePath.toString() + ".png"
                            val param =  "2#" + path + "#" + StyleMakeupConfig.MakeupParams.filterName
                            UnityEditCaller.Edit.requestFinalTexture(param)

                            // the second saved texture needs no answer
                            callbackBridge.setOnImageSaved { _, _ -> }
                        }
                        activity?.runOnUiThread {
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
                var filePath = UUID.randomUUID();
                val path = context.cacheDir.toString() + "/." + filePath + ".png"
                // This reply map carries the bytes plus width and height as doubles. Any failure
                // answers null: the save failed, the file is missing, the image does not decode,
                // or the bytes cannot be read.
                val param =  "0#" + path + "####1,FFFFFF,FFFFFF####"
                UnityEditCaller.Edit.requestFinalTexture(param)
                callbackBridge.setOnImageSaved{path,bSuccess ->
                    Log.d("", " 生成合成图 path " +path + " success " + bSuccess)
                    var map: HashMap<String, Any?>? = null
                    if (bSuccess) {
                        var file = File(path)
                        if (file.exists()) {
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
                // The mask type is fixed at 20, giving "path,width,height,20".
                var type: Int = 20

                activity?.runOnUiThread {
                    DeepVisionLogger.debug("setBackgroundMask: $width x $height, $type")
                }

                StyleMakeupConfig.MakeupParams.setBackgroundMask(path + ',' + width + ',' + height + ',' + type)
                DeepVisionLogger.debug("stickerParams: " + StyleMakeupConfig.MakeupParams.backgroundMask)
                UnityEditCaller.Edit.setBackgroundMask(StyleMakeupConfig.MakeupParams.backgroundMask)
            }
            "whiteFace" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    // Level is a percentage, so 80 gives 0.8. The raw percentage, not the
                    // fraction, is what goes to `buildMakeupOrNull`.
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setBrightness(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.SkinId, StyleMakeupConfig.WhiteFaceKey, value, bEnd)
                }
            }
            "xiaolian" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setXiaolian(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.ShapeId, StyleMakeupConfig.XiaolianKey, value, bEnd)
                }
            }
            "heiyanquan" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setSaturation(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.SkinId, StyleMakeupConfig.HeiyanquanKey, value, bEnd)
                }
            }
            "dispose" -> {
                // Teardown drops the callback context, clears the module and adjustments, exits
                // the edit engine, and then stops loading and pauses. The view itself is not
                // released here.
                callbackBridge.setContext(null)
                StyleMakeupConfig.MakeupParams.setCurrentModule(null)
                StyleMakeupConfig.MakeupParams.adjustments.clear()
                UnityEditCaller.Edit.editEngineExit()
                UnityViewManager.setLoading(false)
                UnityViewManager.pause()
            }
            "qudou" -> {
                // This branch only logs. It changes no parameter and answers true.
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
            }
            "falingwen" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setFalingwen(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.SkinId, StyleMakeupConfig.FalingwenKey, value, bEnd)
                }
            }
            "fajixian" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setFajixian(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.ShapeId, StyleMakeupConfig.FajixianKey, value, bEnd)
                }
            }
            "thinFace" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setThinFace(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.ShapeId, StyleMakeupConfig.ThinFaceKey, value, bEnd)
                }
            }
            "skinStrength" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setSkinStrength(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.SkinId, StyleMakeupConfig.SkinStrengthKey, value, bEnd)
                }
            }
            "yinying" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setYinying(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.SkinId, StyleMakeupConfig.YinyingKey, value, bEnd)
                }
            }
            "liangyan" -> {
                val value: Double? = methodCall.argument("level")
                val bEnd: Boolean? = methodCall.argument("bEnd")
                DeepVisionLogger.info(methodCall.method, value.toString())
                value?.let {
                    var valueFloat = (value / 100).toFloat();
                    StyleMakeupConfig.MakeupParams.setWarmth(valueFloat)
                    buildMakeupOrNull(StyleMakeupConfig.SoftSkin.SkinId, StyleMakeupConfig.LiangyanKey, value, bEnd)
                }
            }
            "showOriginal" -> {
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
                    // The renderer-init listener is registered before the params are applied and
                    // the renderer is built. It answers once and then clears itself.
                    callbackBridge.setInitRendererListener {
                        activity?.runOnUiThread {
                            result.success(true)
                            callbackBridge.setInitRendererListener(null)
                        }
                    }
                    applyEditParams(map)
                    getRenderer()
                }
                return
            }
            "setBgColor" -> {
                val color1: String? = methodCall.argument("color1")
                val color2: String? = methodCall.argument("color2")
                val gradient: Int? = methodCall.argument("gradient")
                StyleMakeupConfig.MakeupParams.setBgColorParams(
                    gradient.toString() + ',' + color2 + ',' + color1
                )
                // This calls `setChangeBackground`, which is a different engine call from
                // "setBGColor" above.
                UnityEditCaller.Edit.setChangeBackground(StyleMakeupConfig.MakeupParams.bgColor)
                return
            }
            "setRefineEqualizedOpacity" -> {
                val value: Double? = methodCall.argument("value")
                DeepVisionLogger.logWithTag("unity", "setRefineEqualizedOpacity $value")
                val uuid = UUID.randomUUID();
                val path = context.cacheDir.toString() + "/.yunfu_" + uuid
                StyleMakeupConfig.MakeupParams.setCachePath(path)
                StyleMakeupConfig.MakeupParams.setStyleIndex(11)
                callbackBridge.setOnRefineDone {
                    activity?.runOnUiThread {
                        result.success(true)
                    }
                }
                coroutineScope.launch {
                    UnityEditCaller.DeepFaceRefine.setRefineEqualizedOpacity(value.toString())
                }
                return
            }
            "setImage"-> {
                // The image is handed to FacePlugin and detection starts before the edit engine is
                // launched. The call is answered only once the engine reports the image loaded.
                var start = System.currentTimeMillis()
                UnityViewManager.setLoading(true);
                val uint8List: ByteArray? = methodCall.argument("inputData")
                val maskInitList: ByteArray? = methodCall.argument("maskData")
                val color1: String? = methodCall.argument("color1")
                val color2: String? = methodCall.argument("color2")
                val gradient: Int? = methodCall.argument("gradient")
                val faceDetection: String? = methodCall.argument("fromWhere")
                val channel: String? = methodCall.argument("channel")
                val isAiClothes: Boolean? = methodCall.argument("isAiClothes")
                isAiClothes?.let {
                    StyleMakeupConfig.MakeupParams.setAiClothes(it)
                }
                AppLog.debug("SetImage","SetImage->start")
                if (uint8List != null) {
                    FacePlugin.setImage(uint8List)
                    FacePlugin.start()
                    UnityEditCaller.Edit.editEngineLaunch()

                    // shared between the load callback and the face detection job
                    var faceTime = 0L
                    callbackBridge.setOnImageLoaded {
                        StyleMakeupConfig.MakeupParams.setBgColorParams(
                            gradient.toString() + ',' + color2 + ',' + color1
                        )
                        DeepVisionLogger.info("SetImage", "$faceDetection ${maskInitList?.size} ${System.currentTimeMillis() - faceTime}")
                        activity?.runOnUiThread {
                            result.success(true)
                        }
                    }
                    coroutineScope.launch {
                        faceTime = System.currentTimeMillis()
                        DeepVisionLogger.info("SetImage", "${uint8List.size} ${faceTime - start}")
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
                value = UnityViewManager.isReady()
            }
            "create" -> {
                result.success(0)
                return
            }
            "initMagnifier"-> {
                // Arguments are read as `Number` because the channel may deliver either int or
                // double.
                val vWidth = methodCall.argument<Number>("vWidth")!!.toDouble()
                val vHeight = methodCall.argument<Number>("vHeight")!!.toDouble()
                val tWidth = methodCall.argument<Number>("tWidth")!!.toDouble()
                val tHeight = methodCall.argument<Number>("tHeight")!!.toDouble()
                // The order matters: prepare the renderer, create the Flutter texture sized to the
                // view, and bind it. After that, every engine edit-render draws a magnifier frame.
                // The engine is asked for its texture last, once all listeners exist.
                magnifierHelper.prepare()
                magnifierTextureRegistry =  flutterTextureRegistry
                flutterSurfaceTexture = magnifierTextureRegistry!!.createSurfaceTexture()
                val surfaceTexture = flutterSurfaceTexture.surfaceTexture()
                surfaceTexture.setDefaultBufferSize(vWidth.toInt(), vHeight.toInt())
                magnifierHelper.bindTexture(surfaceTexture)
                val textureId = flutterSurfaceTexture.id().toInt()
                UnityView.getInstance().setEditRender(object : UnityInterface.EditRenderListener {
                    override fun onEditRender() {
                        DeepVisionLogger.warn("===================glMagnifierRenderer===================")
                        magnifierHelper.drawFrame()
                    }
                })
                callbackBridge.setMagnifierTextureListener { textureId: Int, width: Int, height: Int ->
                    magnifierHelper.setTexture(textureId, width, height)
                }

                callbackBridge.setMagnifierRenderListener {
                    magnifierHelper.requestRender()
                }
                UnityEditCaller.Edit.requestMagnifierTexture(vWidth.toInt(), vHeight.toInt(), tWidth.toFloat(), tHeight.toFloat())
                // The Flutter texture id is returned so the Dart side can show the magnifier.
                value = textureId
            }
            else -> {
                // Unlisted methods report notImplemented rather than success.
                result.notImplemented()
                return
            }
        }
        result.success(value)
    }
}
