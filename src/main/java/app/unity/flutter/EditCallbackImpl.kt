/*
 * Connects the engine's edit callbacks to the app through a lazily created singleton, which
 * register() hands to UnityEditCallback. Most engine events are only logged or ignored, while the
 * rest are forwarded to listener lambdas set through the setters. A deep refine request decodes
 * the engine's image bytes, retouches them with PortraitMatter, writes the result as a PNG to the
 * configured cache path, and returns that path. Face data requests pull the latest FacePlugin
 * result, rotate and convert it, and release it. setContext must run before a deep refine, because
 * the stored context is dereferenced with !!.
 */
package app.unity.flutter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import tordavia.plugin.FacePlugin
import app.ai.portrait.PortraitMatter
import aldaZa.AppLog
import us.renbenix.u3dengine.api.NativeDeepRefineParameter
import us.renbenix.u3dengine.api.NativeFacesData
import us.renbenix.u3dengine.edit.HSLAdjustColor
import us.renbenix.u3dengine.edit.NativeFilterRet
import us.renbenix.u3dengine.edit.UnityEditCallback
import us.renbenix.u3dengine.edit.UnityEditCallbackApi
import us.renbenix.u3dengine.edit.UnityEditCaller
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The constructor is private, so instances come only from getInstance().
 */
class EditCallbackImpl private constructor() : UnityEditCallbackApi {

    /**
     * Read only by onDeepFaceRefineStart, where a null value throws a NullPointerException.
     */
    private var appContext: Context? = null

    fun setContext(context: Context?) {
        this.appContext = context
    }

    companion object {
        /**
         * Created on the first getInstance() call and reused after that, so listeners set on it
         * stay in place across callers.
         */
        private var instance: EditCallbackImpl? = null

        private fun ensureInstance(): EditCallbackImpl? {
            if (instance == null) {
                instance = EditCallbackImpl()
            }
            return instance
        }

        /**
         * The !! cannot fail, since ensureInstance assigns the field before returning it.
         */
        fun getInstance(): EditCallbackImpl {
            return ensureInstance()!!
        }

    }


    /**
     * This must run before the engine can reach any override below, and it should follow
     * setContext when a deep refine may occur.
     */
    fun register() {
        UnityEditCallback.registerImpl(this)
    }


    /**
     * Gets the three integers from unityEditMainPrepared unchanged; null means the event is only
     * logged.
     */
    private var mainPreparedListener: ((value1: Int, value2: Int, value3: Int) -> Unit)? = null
    fun setOnImageLoaded(listener: ((value1: Int, value2: Int, value3: Int) -> Unit)?) {
        this.mainPreparedListener = listener
    }

    /**
     * Only onRefineFinished invokes this, always with true.
     */
    private var refineFinishedListener: ((isSucceed: Boolean) -> Unit)? = null
    fun setOnRefineDone(listener: (isSucceed: Boolean) -> Unit) {
        this.refineFinishedListener = listener
    }

    private var imageSavedListener: ((String, Boolean) -> Unit)? = null
    fun setImageSavedListener(listener: ((String, Boolean) -> Unit)) {
        this.imageSavedListener = listener
    }

    private var initRendererListener: (() -> Unit)? = null
    fun setInitRendererListener(listener: (() -> Unit)?) {
        this.initRendererListener = listener
    }

    private var magnifierRenderListener: (() -> Unit)? = null
    fun setMagnifierRenderListener(listener: () -> Unit) {
        this.magnifierRenderListener = listener
    }

    private var textureListener: ((Int, Int, Int) -> Unit)? = null
    fun setMagnifierTextureListener(listener: (Int, Int, Int) -> Unit) {
        this.textureListener = listener
    }

    /**
     * Fed from reportUnityStepManagerState; reportEditMainStepManagerState only logs its undo and
     * redo flags.
     */
    private var stepManagerListener: ((Boolean, Boolean) -> Unit)? = null
    fun setOnEditDone(listener: ((Boolean, Boolean) -> Unit)?) {
        this.stepManagerListener = listener
    }

    /**
     * Non-null with an empty default, so unityEditComponentPrepared can invoke it without a check,
     * and it does nothing until a listener is set.
     */
    private var componentPreparedListener: () -> Unit = {}
    fun setComponentPreparedListener(listener: () -> Unit) {
        this.componentPreparedListener = listener
    }

    /**
     * Always reports 0, whatever the engine passes.
     */
    override fun getCustomSpotDetected(): Int {
        return 0
    }

    override fun getGLExtensions(): String {
        TODO("Not yet implemented")
    }

    /**
     * Returns a fresh all-zero result on every call.
     */
    override fun getNativeFilterRet(): NativeFilterRet {
        return NativeFilterRet(0, 0, 0)
    }

    override fun onCanvasTransformChanged(
        value0: Float,
        value1: Float,
        value2: Float,
        value3: Float,
        value4: Float,
        value5: Float,
        value6: Float,
        value7: Float,
        value8: Float
    ) {
    }

    override fun onClipViewChanged(left: Float, top: Float, right: Float, bottom: Float) {
        TODO("Not yet implemented")
    }

    /**
     * Declared to throw IOException because createNewFile and the stream write below can fail, and
     * such a failure propagates to the engine caller.
     */
    @Throws(IOException::class)
    override fun onDeepFaceRefineStart(
        data: ByteArray,
        width: Int,
        height: Int,
        format: Int,
        refineType: String,
    ): NativeDeepRefineParameter {
        AppLog.log("onDeepFaceRefineStart data $data" + " size " + data.size)
        // Width and height echo the input. The file name is set only when retouching and encoding
        // both succeed, and otherwise is left as constructed.
        val refineParameter = NativeDeepRefineParameter()
        refineParameter.width = width
        refineParameter.height = height

        // decodeByteArray returns null for bytes it cannot decode, so the bitmap!! below then
        // throws.
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        val params = StyleMakeupConfig.MakeupParams
        AppLog.log(
            "onDeepFaceRefineStart 准备做AI处理 bitmap "
                    + bitmap + " value " + params.value + " mode " + params.retouchMode
        )
        // Strength is fixed at 1.0, and only the mode comes from MakeupParams.
        val result =
            PortraitMatter
                .retouch(appContext!!, bitmap!!, 1.0f, params.retouchMode)
        if (result != null) {
            val baos = ByteArrayOutputStream()
            // The PNG format is lossless, so the quality argument of 100 has no effect. A false
            // return skips writing the file.
            if (result.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos)) {
                val byteArray = baos.toByteArray()
                val newFile = File(params.cachePath)
                // createNewFile returns false when the file already exists. The stream below still
                // truncates it and overwrites its contents.
                newFile.createNewFile();
                FileOutputStream(newFile).use { fos -> fos.write(byteArray) }
                refineParameter.fileName = newFile.path
                AppLog.log("onDeepFaceRefineStart path " + newFile.path);
            }
        }
        return refineParameter
    }

    override fun onEditCurrentTextureUpdate(texture: Int, width: Int, height: Int) {

    }

    /**
     * Forwards the path and success flag unchanged, and it is a no-op when no listener is set.
     */
    override fun onEditImagedSavedSuccess(path: String, success: Boolean) {
        this.imageSavedListener?.run { this.invoke(path, success) }
    }

    override fun onHistorySavedSuccess(path: String, success: Boolean) {
        // History saves are only logged and are not forwarded to any listener.
        AppLog.warn("onHistorySavedSuccess:$path    $success")
    }

    /**
     * Reports success unconditionally, because the engine callback carries no result flag.
     */
    override fun onRefineFinished() {
        AppLog.log("onRefineFinished")
        this.refineFinishedListener?.run {
            this.invoke(true)
        }
    }

    override fun onRefineStart() {
        AppLog.log("onRefineStart")
    }

    override fun onUnityRenderEnd() {
    }

    override fun onVipStatus(vips: String) {

    }

    override fun preCustomSpotDetected(texture: Int, width: Int, height: Int, value: Float) {
    }

    override fun preNativeFilterRendering(texture: Int, width: Int, height: Int) {
    }

    override fun receiveBlurProtectedAreaInfos(
        enabled: Boolean,
        value1: Float,
        value2: Float,
        value3: Float,
        value4: Float,
        value5: Float
    ) {
    }

    override fun reportColorAfterHSLAdjust(hslColor: HSLAdjustColor, index: Int) {
    }

    override fun reportEditMainStepManagerDetail(info: String) {
    }

    override fun reportEditMainStepManagerState(
        canUndo: Boolean,
        canRedo: Boolean,
        value1: Int,
        value2: Int,
        value3: Int,
        value4: Int
    ) {
        AppLog.log("reportEditMainStepManagerState", "$canUndo  $canRedo")
    }

    override fun reportInitRendererComplete() {
        AppLog.log("reportInitRendererComplete")
        this.initRendererListener?.run {
            this.invoke()
        }
    }

    override fun reportMagnifierRenderer() {
        this.magnifierRenderListener?.run {
            this.invoke()
        }
    }

    override fun reportMagnifierTexture(texture: Int, textureWidth: Int, textureHeight: Int) {
        this.textureListener?.run {
            this.invoke(texture, textureWidth, textureHeight)
        }
    }

    override fun reportUnityStepManagerState(canUndo: Boolean, canRedo: Boolean) {
        this.stepManagerListener?.run {
            this.invoke(canUndo, canRedo)
        }
    }

    override fun unityEditComponentPrepared() {
        this.componentPreparedListener.invoke()
    }

    /**
     * The values are logged first and then passed through in the same order to the listener from
     * setOnImageLoaded.
     */
    override fun unityEditMainPrepared(value1: Int, value2: Int, value3: Int) {
        AppLog.log("unityEditMainPrepared", "$value1  $value2  $value3")
        this.mainPreparedListener?.run {
            this.invoke(value1, value2, value3)
        }
    }

    override fun unityIDMaskPreparedComplete() {
        AppLog.log("unityIDMaskPreparedComplete", "unityIDMaskPreparedComplete ")
    }


    /**
     * Holds the face data from the most recent successful conversion. A call with no face result
     * leaves it unchanged.
     */
    private var facesData: NativeFacesData? = null

    override fun editUpdateFaceData(texture: Int, width: Int, height: Int): NativeFacesData {
        AppLog.log("editUpdateFaceData ");
        val start = System.currentTimeMillis()
        // The incoming texture and size are not passed on. Faces come from whatever result
        // FacePlugin currently holds.
        val faceResult = FacePlugin.getFaceResult()
        if (null != faceResult) {
            AppLog.log("faceResult " + faceResult);
            if (faceResult.faceCount > 0) {
                // Auto deformation works on the first detected face
                UnityEditCaller.AutoDeformation.setAutoDeformationFaceIndex(0)
            }
            // Rotates the result in place by 180 before conversion, so the engine receives the
            // rotated coordinates.
            faceResult.rotate(180, true)
            val end = System.currentTimeMillis()
            AppLog.log("face result:" + faceResult.faceCount + "   time:" + (end - start))
            // The data is converted as from a front camera rotated by 90. The result is kept in
            // facesData, and data!! throws if the converter returns null. The face result is
            // released only after it has been read.
            val data = faceResult.toFacesData(true, true)
            faceResult.release()
            this.facesData = data
            return data!!
        }
        // When no face result is available, an empty NativeFacesData is returned instead of null.
        return NativeFacesData()
    }


}
