// Stand-in for the Unity edit engine's Java bridge (us.renbenix.u3dengine.edit): the commands the
// project sends and the callback interface it implements. No engine and no rendering: each command
// is recorded in `received` as "<name>:<parameters>" and printed.
package us.renbenix.u3dengine.edit

import com.google.gson.Gson
import java.util.Collections
import us.renbenix.u3dengine.api.NativeDeepRefineParameter
import us.renbenix.u3dengine.api.NativeFacesData

val cachedGson = Gson()

object UnityEditCaller {
    /** Every command the engine was handed, in order. */
    val received: MutableList<String> = Collections.synchronizedList(ArrayList())

    private fun receive(name: String, vararg parameters: Any?) {
        val line = name + ":" + parameters.joinToString(",")
        received.add(line)
        println("unity engine <- $line")
    }

    object Edit {
        fun editEngineLaunch() = receive("editEngineLaunch")
        fun editEngineExit() = receive("editEngineExit")
        fun setRenderingParams(params: String) = receive("setRenderingParams", params)
        fun setRepaintTexture(path: String) = receive("setRepaintTexture", path)
        fun requestFinalTexture(params: String) = receive("requestFinalTexture", params)
        fun resetToPreviewTexture(params: String) = receive("resetToPreviewTexture", params)
        fun setStrengthWithMode(params: String) = receive("setStrengthWithMode", params)
        fun changeMakeup(params: String) = receive("changeMakeup", params)
        fun cancelStyleMakeup() = receive("cancelStyleMakeup")
        fun updateNeckOrClothes(params: String) = receive("updateNeckOrClothes", params)
        fun updateStickerTransformation(params: String) = receive("updateStickerTransformation", params)
        fun cancelSticker() = receive("cancelSticker")
        fun replaceClothesInit(params: String) = receive("replaceClothesInit", params)
        fun setBGColor(params: String) = receive("setBGColor", params)
        fun setChangeBackground(params: String) = receive("setChangeBackground", params)
        fun setBackgroundMask(params: String) = receive("setBackgroundMask", params)
        fun setCurrentBrushMode(params: String) = receive("setCurrentBrushMode", params)
        fun setBrushSize(params: String) = receive("setBrushSize", params)
        fun resetBrushMaskToNormalState(params: String) = receive("resetBrushMaskToNormalState", params)
        fun onBrushTouchPositionChanged(params: String) = receive("onBrushTouchPositionChanged", params)
        fun onCanvasScaleTransformWithTouchChange(params: String) =
            receive("onCanvasScaleTransformWithTouchChange", params)
        fun updateMagnifierRenderCameraFocusPoint(x: Float, y: Float) =
            receive("updateMagnifierRenderCameraFocusPoint", x, y)
        fun requestMagnifierTexture(viewWidth: Int, viewHeight: Int, textureWidth: Float, textureHeight: Float) =
            receive("requestMagnifierTexture", viewWidth, viewHeight, textureWidth, textureHeight)
    }

    object Common {
        fun changedToEditComponent(model: EditModel) = receive("changedToEditComponent", model)
        fun movePrevious() = receive("movePrevious")
        fun moveNext() = receive("moveNext")
        fun showOriginalTexture(show: Boolean) = receive("showOriginalTexture", show)
    }

    object DeepFaceRefine {
        fun setRefineWrinkleOpacity(params: String) = receive("setRefineWrinkleOpacity", params)
        fun setRefineHealOpacity(params: String) = receive("setRefineHealOpacity", params)
        fun setRefineEqualizedOpacity(params: String) = receive("setRefineEqualizedOpacity", params)
        fun wrinkleCleanup() = receive("wrinkleCleanup")
    }

    object AutoDeformation {
        fun setAutoDeformationFaceIndex(index: Int) = receive("setAutoDeformationFaceIndex", index)
    }
}

/** Where the project hands the engine its callback. */
object UnityEditCallback {
    var impl: UnityEditCallbackApi? = null
        private set

    @JvmStatic
    fun registerImpl(callback: UnityEditCallbackApi) {
        impl = callback
    }
}

/** The engine's calls into the project. */
interface UnityEditCallbackApi {
    fun getCustomSpotDetected(): Int
    fun getGLExtensions(): String
    fun getNativeFilterRet(): NativeFilterRet
    fun onCanvasTransformChanged(value0: Float, value1: Float, value2: Float, value3: Float, value4: Float,
        value5: Float, value6: Float, value7: Float, value8: Float)
    fun onClipViewChanged(left: Float, top: Float, right: Float, bottom: Float)
    fun onDeepFaceRefineStart(data: ByteArray, width: Int, height: Int, format: Int, refineType: String): NativeDeepRefineParameter
    fun onEditCurrentTextureUpdate(texture: Int, width: Int, height: Int)
    fun onEditImagedSavedSuccess(path: String, success: Boolean)
    fun onHistorySavedSuccess(path: String, success: Boolean)
    fun onRefineFinished()
    fun onRefineStart()
    fun onUnityRenderEnd()
    fun onVipStatus(vips: String)
    fun preCustomSpotDetected(texture: Int, width: Int, height: Int, value: Float)
    fun preNativeFilterRendering(texture: Int, width: Int, height: Int)
    fun receiveBlurProtectedAreaInfos(enabled: Boolean, value1: Float, value2: Float, value3: Float, value4: Float, value5: Float)
    fun reportColorAfterHSLAdjust(hslColor: HSLAdjustColor, index: Int)
    fun reportEditMainStepManagerDetail(info: String)
    fun reportEditMainStepManagerState(canUndo: Boolean, canRedo: Boolean, value1: Int, value2: Int, value3: Int, value4: Int)
    fun reportInitRendererComplete()
    fun reportMagnifierRenderer()
    fun reportMagnifierTexture(texture: Int, textureWidth: Int, textureHeight: Int)
    fun reportUnityStepManagerState(canUndo: Boolean, canRedo: Boolean)
    fun unityEditComponentPrepared()
    fun unityEditMainPrepared(value1: Int, value2: Int, value3: Int)
    fun unityIDMaskPreparedComplete()
    fun editUpdateFaceData(texture: Int, width: Int, height: Int): NativeFacesData
}

enum class EditModel { Normal }

class HSLAdjustColor

class NativeFilterRet(val texture: Int, val width: Int, val height: Int)

/** A makeup package's index.json: its items, each naming its "bundle". */
class StyleMakeupParam {
    var items: List<Map<String, String>>? = null
}
