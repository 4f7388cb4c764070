/*
 * Runs the portrait-matting effect on one image through PortraitMattersManager. The constructor
 * fills the inherited context, libType and image fields and initializes the manager. getAIEffect
 * wraps the image and sub-parameters in an AIParam, calls the manager and records its error and
 * per-step times. It returns the result image, or null.
 */
package us.renbenix.aisdk

import android.content.Context
import us.renbenix.aisdk.components.data.AIImage
import us.renbenix.aisdk.components.data.AIProcessResult
import us.renbenix.aisdk.components.param.AIParam
import us.renbenix.aisdk.components.param.AIParamPortraitMatter
import us.renbenix.aisdk.separated.AIAbiCommon

class AIPortraitMatters(ctx: Context, img: AIImage, params: AIParamPortraitMatter) : AIAbiCommon() {

    private val subParam = params

    init {
        context = ctx
        libType = AISDKDefine.AILibType.PORTRAIT_MATTER
        image = img
        PortraitMattersManager.init(ctx)
    }

    override fun getAIEffect(immediatelyFreeImage: Boolean): AIImage? {
        val param = AIParam(libType, image)
        param.subParam = subParam
        val effect = PortraitMattersManager.getEffect(param,immediatelyFreeImage)
        // Both fields are replaced on every call. execInfo becomes null when the manager returns
        // no result.
        error = effect.error
        execInfo = effect.result?.executedTimes?.toTypedArray()
        return effect.result?.image
    }

    override fun enableDebug(enabled: Boolean, withInfo: Boolean) {
        return PortraitMattersManager.enableDebugInfo(enabled, withInfo)
    }

    override fun clear() {
        return PortraitMattersManager.clear(libType)
    }

    override fun openPerformaceDetection(enabled: Boolean) {
        return PortraitMattersManager.openPerformaceDetection(enabled)
    }

    companion object {

        fun preProcess(ctx: Context, src: AIImage): AIProcessResult {
            // The manager is initialized first because this call needs no constructed instance.
            PortraitMattersManager.init(ctx)
            return PortraitMattersManager.preProcess(src, AISDKDefine.AILibType.PORTRAIT_MATTER)
        }
    }
}
