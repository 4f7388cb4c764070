package us.renbenix.aisdk.separated

import us.renbenix.aisdk.components.data.AIImage

/**
 * An ability that runs on one image and gives one image back.
 */
abstract class AIAbiCommon : AIAbility() {

    /** runs the ability; immediatelyFreeImage frees the input image right after the run */
    abstract fun getAIEffect(immediatelyFreeImage: Boolean): AIImage?
}
