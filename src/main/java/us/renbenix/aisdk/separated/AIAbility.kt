package us.renbenix.aisdk.separated

import android.content.Context
import us.renbenix.aisdk.AISDKDefine
import us.renbenix.aisdk.components.data.AIError
import us.renbenix.aisdk.components.data.AIImage

/**
 * Shared run state for an ability. Subclasses set context, libType and image in their init blocks
 * and write error and execInfo after each run.
 */
abstract class AIAbility {

    /** abi execute require context */
    var context: Context? = null

    /** abi execute require lib type*/
    var libType = AISDKDefine.AILibType.UNKNOWN

    /** model`s name */
    var modelFiles = arrayOf<String>()

    /** thread number*/
    var numberOfThreads = 4

    /** image */
    var image: AIImage? = null

    /** error */
    var error: AIError? = null

    /** exec info */
    var execInfo: Array<Double>? = null

    /** clear */
    abstract fun clear()

    /** enable debug */
    abstract fun enableDebug(enabled: Boolean, withInfo: Boolean = false)

    /** open performace detection */
    abstract fun openPerformaceDetection(enabled: Boolean)
}
