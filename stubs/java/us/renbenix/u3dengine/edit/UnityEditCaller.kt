// Stand-in for the Unity edit engine's Java bridge (us.renbenix.u3dengine.edit): the commands the
// project sends and the callback interface it implements. No engine and no rendering: each command
// is recorded in `received` as "<name>:<parameters>" and printed. It keeps the texture it is handed
// (an image file's bytes) and calls the registered callback back later on the main thread, where
// the project waits for it.
package us.renbenix.u3dengine.edit

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.io.File
import java.util.Collections
import us.renbenix.nativeinterface.UnityInterface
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

    /** The texture held: the bytes of the last readable image file handed over. */
    var texture: ByteArray? = null
    private var stepsTaken = 0
    private var stepsUndone = 0
    private var magnifierTextures = 0

    private fun callBack(call: UnityEditCallbackApi.() -> Unit) {
        Handler(Looper.getMainLooper()).post { UnityEditCallback.impl?.call() }
    }

    /** A path that names no readable file leaves the held texture as it was. */
    private fun keepTexture(path: String?) {
        val file = File(path ?: return)
        if (file.isFile) texture = file.readBytes()
    }

    private fun textureSize(): IntArray {
        val bytes = texture ?: return intArrayOf(0, 0)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        return intArrayOf(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }

    private fun reportSteps() = callBack { reportUnityStepManagerState(stepsTaken > 0, stepsUndone > 0) }

    /** Hands the held texture to the project to refine and takes back the file it names. */
    private fun refine(type: String) = callBack {
        texture?.let { bytes ->
            val (width, height) = textureSize()
            try {
                keepTexture(onDeepFaceRefineStart(bytes, width, height, 0, type).fileName)
            } catch (e: Exception) {
                println("unity engine: refine failed in the project: $e")
            }
        }
        onRefineFinished()
    }

    object Edit {
        fun editEngineLaunch() {
            receive("editEngineLaunch")
            callBack {
                val (width, height) = textureSize()
                unityEditMainPrepared(width, height, editUpdateFaceData(0, width, height).faceCount)
            }
        }

        fun editEngineExit() = receive("editEngineExit")
        fun setRenderingParams(params: String) {
            receive("setRenderingParams", params)
            callBack { reportInitRendererComplete() }
        }

        fun setRepaintTexture(path: String) {
            receive("setRepaintTexture", path)
            keepTexture(path)
        }

        /** "<mode>#<path>#...": writes the held texture unchanged to <path>. */
        fun requestFinalTexture(params: String) {
            receive("requestFinalTexture", params)
            val path = params.split("#")[1]
            val held = texture
            held?.let { File(path).writeBytes(it) }
            callBack { onEditImagedSavedSuccess(path, held != null) }
        }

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
        fun setCurrentBrushMode(params: String) {
            receive("setCurrentBrushMode", params)
            reportSteps()
        }

        fun setBrushSize(params: String) = receive("setBrushSize", params)
        fun resetBrushMaskToNormalState(params: String) {
            receive("resetBrushMaskToNormalState", params)
            reportSteps()
        }

        /** "x,y,state": a stroke's end (state 2) is a step taken. */
        fun onBrushTouchPositionChanged(params: String) {
            receive("onBrushTouchPositionChanged", params)
            if (params.substringAfterLast(',') == "2") {
                stepsTaken++
                stepsUndone = 0
                reportSteps()
            }
        }

        fun onCanvasScaleTransformWithTouchChange(params: String) =
            receive("onCanvasScaleTransformWithTouchChange", params)
        fun updateMagnifierRenderCameraFocusPoint(x: Float, y: Float) =
            receive("updateMagnifierRenderCameraFocusPoint", x, y)
        fun requestMagnifierTexture(viewWidth: Int, viewHeight: Int, textureWidth: Float, textureHeight: Float) {
            receive("requestMagnifierTexture", viewWidth, viewHeight, textureWidth, textureHeight)
            val name = ++magnifierTextures
            callBack {
                reportMagnifierTexture(name, viewWidth, viewHeight)
                UnityInterface.editRenderListener?.onEditRender()
                reportMagnifierRenderer()
            }
        }
    }

    object Common {
        fun changedToEditComponent(model: EditModel) = receive("changedToEditComponent", model)
        fun movePrevious() {
            receive("movePrevious")
            if (stepsTaken > 0) {
                stepsTaken--
                stepsUndone++
            }
            reportSteps()
        }

        fun moveNext() {
            receive("moveNext")
            if (stepsUndone > 0) {
                stepsUndone--
                stepsTaken++
            }
            reportSteps()
        }

        fun showOriginalTexture(show: Boolean) = receive("showOriginalTexture", show)
    }

    object DeepFaceRefine {
        fun setRefineWrinkleOpacity(params: String) {
            receive("setRefineWrinkleOpacity", params)
            refine(params)
        }

        fun setRefineHealOpacity(params: String) {
            receive("setRefineHealOpacity", params)
            refine(params)
        }

        fun setRefineEqualizedOpacity(params: String) {
            receive("setRefineEqualizedOpacity", params)
            refine(params)
        }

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
