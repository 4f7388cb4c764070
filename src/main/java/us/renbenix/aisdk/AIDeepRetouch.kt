/*
 * Runs the deep-retouch effect on one image through DeepRetouchManager. The constructor fills the
 * inherited context, libType and image fields and initializes the manager. getAIEffect wraps the
 * image and sub-parameters in an AIParam and calls the manager. It then keeps the error, step
 * times and RCW mask on this object for later reads.
 */
package us.renbenix.aisdk

import android.content.Context
import us.renbenix.aisdk.components.data.AIImage
import us.renbenix.aisdk.components.data.AIProcessResult
import us.renbenix.aisdk.components.data.AIResultDeepRetouch
import us.renbenix.aisdk.components.param.AIParam
import us.renbenix.aisdk.components.param.AIParamDeepRetouch
import us.renbenix.aisdk.separated.AIAbiCommon

class AIDeepRetouch(ctx: Context, img: AIImage, params: AIParamDeepRetouch) : AIAbiCommon() {

    // param
    private val subParam: AIParamDeepRetouch = params

    init {
        context = ctx
        libType = AISDKDefine.AILibType.DEEP_RETOUCH
        image = img
        DeepRetouchManager.init(ctx)
    }


    // RCW mask
    private var rcwMask: AIImage? = null
    /**
     * Null until a getAIEffect call yields an AIResultDeepRetouch.
     */
    fun getRCWMask() : AIImage? {
        return rcwMask
    }

    override fun clear() {
        return DeepRetouchManager.clear(libType)
    }

    override fun enableDebug(enabled: Boolean, withInfo: Boolean) {
        return DeepRetouchManager.enableDebugInfo(enabled, withInfo)
    }

    override fun getAIEffect(immediatelyFreeImage: Boolean): AIImage? {
        val param = AIParam(libType, image)
        param.subParam = subParam
        val effect = DeepRetouchManager.getEffect(param, immediatelyFreeImage)
        // Overwritten on every call with whatever the manager returned.
        error = effect.error
        execInfo = effect.result?.executedTimes?.toTypedArray()
        val result = effect.result
        // Other result types leave the earlier mask in place.
        if( result is AIResultDeepRetouch) {
            rcwMask = result.maskRCW
        }
        return effect.result?.image
    }

    override fun openPerformaceDetection(enabled: Boolean) {
        return DeepRetouchManager.openPerformaceDetection(enabled)
    }


    companion object {

        fun preProcess(ctx: Context, src: AIImage): AIProcessResult {
            // Initialized here as well, because preProcess can run before any instance has been
            // constructed.
            DeepRetouchManager.init(ctx)
            return DeepRetouchManager.preProcess(src, AISDKDefine.AILibType.DEEP_RETOUCH)
        }
    }
}
