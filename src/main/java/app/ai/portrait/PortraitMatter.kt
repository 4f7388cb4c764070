/*
 * Runs portrait matting and retouching on bitmaps through the AI SDK. A matte run preprocesses the
 * input and builds one AIPortraitMatters with a param object. matteWithRetry then configures that
 * param for the matte type, asks for the effect, and reruns at smaller model input sizes while the
 * rendered matte is all black. matte wraps the image in an AIEffectResult, and matteAsync reports
 * through the callback's succeed or fail function; both reset the shared retryCount afterwards.
 * retouch maps an integer mode to one PortraitRetouch call, and checkAuthorization configures an
 * AIClient and logs the outcome.
 */
package app.ai.portrait

import android.content.Context
import android.graphics.Bitmap
import app.ai.portrait.PortraitRetouch as Retouch
import app.image.BitmapUtils
import aldaZa.AppLog
import us.renbenix.aiclient.AIClient
import us.renbenix.aisdk.AIPortraitMatters
import us.renbenix.aisdk.AISDKDefine
import us.renbenix.aisdk.components.data.AIEffectResult
import us.renbenix.aisdk.components.data.AIImage
import us.renbenix.aisdk.components.data.AIResult
import us.renbenix.aisdk.components.param.AIParamDeepRetouch
import us.renbenix.aisdk.components.param.AIParamPortraitMatter
import us.renbenix.aisdk.tools.AIToolDemo

object PortraitMatter {

    enum class MatterType {

        /**
         * mutually matches neither branch in matteWithRetry, so the param stays as
         * AIParamPortraitMatter() built it.
         */
        mutually,

        /**
         * 人像抠图
         */
        main,

        /**
         * 头像抠图
         */
        head
    }

    /**
     * Shared by every call on this object. It counts the retries inside one matte run and is reset
     * to 0 once the run ends, with or without a result.
     */
    private var retryCount: Int = 0

    /**
     * Only logs the outcome and returns nothing to the caller; on failure the log also carries the
     * expiry read back from the client.
     */
    fun checkAuthorization(context: Context) {
        val aiClient = AIClient()
        val configured = aiClient.configure(
            context,
            "YOUR_AISDK_LICENSE",
            "YOUR_AISDK_SECRET"
        )
        if (!configured) {
            AppLog.error("AISDK配置授权信息失败，授权有效期至：" + aiClient.readExpireOn())
        } else {
            AppLog.info("AiSDK inited")
        }
    }

    /**
     * 人像抠图 同步方法
     * @param bitmap Bitmap 入参
     * @param aiMatterType MatterType 抠图类型
     * @return AIEffectResult? 出参
     */
    fun matte(
        context: Context,
        bitmap: Bitmap?,
        aiMatterType: MatterType
    ): AIEffectResult? {
        val aiInputImage = AIImage(bitmap)
        val aiProcessResult = AIPortraitMatters.preProcess(context, aiInputImage)
        val aiParamPortraitMatter = AIParamPortraitMatter()
        // A null preprocessed image ends the run before any model object is built, so retryCount
        // is left untouched.
        val lastAiImage = aiProcessResult.image ?: return null
        val aiPortraitMatters = AIPortraitMatters(context, lastAiImage, aiParamPortraitMatter)
        val outputImage =
            matteWithRetry(context, aiInputImage, lastAiImage, aiPortraitMatters, aiParamPortraitMatter, aiMatterType)
        // Reset comes before the null check, so a failed run still leaves the counter at 0 for the
        // next call.
        retryCount = 0
        outputImage ?: return null
        val aIEffectResult = AIEffectResult()
        aIEffectResult.result = AIResult(outputImage, AISDKDefine.AILibType.PORTRAIT_MATTER)
        // The SDK error is attached as it stands, whether or not it is set.
        aIEffectResult.error = aiPortraitMatters.error
        return aIEffectResult
    }

    private fun matteWithRetry(
        context: Context,
        aiInputImage: AIImage,
        lastAiImage: AIImage,
        aiPortraitMatters: AIPortraitMatters,
        aiParamPortraitMatter: AIParamPortraitMatter,
        aiMatterType: MatterType,
        limitModelInputSize: Int = 1024
    ): AIImage? {
        when (aiMatterType) {
            // Every retry reconfigures this same param object with a smaller limit before
            // getAIEffect runs again.
            MatterType.main -> aiParamPortraitMatter.configPortraitMatting(limitModelInputSize)
            MatterType.head -> aiParamPortraitMatter.configHeadMatting(limitModelInputSize)
            else -> Unit
        }
        val outputImage = aiPortraitMatters.getAIEffect(true)
        val matteBitmap = AIToolDemo().getBitmap(aiInputImage, outputImage, true)
        // A null rendered bitmap returns null at once without counting a retry.
        matteBitmap ?: return null
        // Trace: the first pass uses 1024. If the matte is black, retryCount becomes 1 and the run
        // repeats at 800; if black again, it becomes 2 and repeats at 512. If the 512 matte is
        // also black, the count becomes 3 and that 512 output is returned as is, so at most three
        // passes run.
        if (BitmapUtils.isAllBlack(matteBitmap) && retryCount <= 2) {
            retryCount++
            return if (retryCount == 1) {
                matteWithRetry(context, aiInputImage, lastAiImage, aiPortraitMatters, aiParamPortraitMatter, aiMatterType, 800)
            } else if (retryCount == 2) {
                matteWithRetry(context, aiInputImage, lastAiImage, aiPortraitMatters, aiParamPortraitMatter, aiMatterType, 512)
            } else {
                outputImage
            }
        }
        return outputImage
    }

    /**
     * @param context   上下文
     * @param bitmap    需要处理的源图
     * @param strength  强度
     * @param mode      处理模式
     */
    fun retouch(context: Context, bitmap: Bitmap, strength: Float, mode: Int): Bitmap? {
        // Modes 1 to 6 pick a wrinkle type, and 8 and 9 ignore strength. Any other value, such as
        // 0 or 12, falls to applyDoubleCurve.
        return when (mode) {
            1 -> Retouch.applyRemoveWrinkle(context, bitmap, strength, AIParamDeepRetouch.RetouchWrinkleType.WRINKLE_JW)
            2 -> Retouch.applyRemoveWrinkle(context, bitmap, strength, AIParamDeepRetouch.RetouchWrinkleType.WRINKLE_TTW)
            3 -> Retouch.applyRemoveWrinkle(context, bitmap, strength, AIParamDeepRetouch.RetouchWrinkleType.WRINKLE_FLW)
            4 -> Retouch.applyRemoveWrinkle(context, bitmap, strength, AIParamDeepRetouch.RetouchWrinkleType.WRINKLE_YZW)
            5 -> Retouch.applyRemoveWrinkle(context, bitmap, strength, AIParamDeepRetouch.RetouchWrinkleType.WRINKLE_HYQ)
            6 -> Retouch.applyRemoveWrinkle(context, bitmap, strength, AIParamDeepRetouch.RetouchWrinkleType.WRINKLE_SXB)
            7 -> Retouch.applyRemoveRcw(context, bitmap, strength)
            8 -> Retouch.applyBlemishHeal(context, bitmap)
            9 -> Retouch.applyGranuleHeal(context, bitmap)
            10 -> Retouch.applyGrayNeutral(context, bitmap, strength)
            11 -> Retouch.applyFaceEqualize(context, bitmap, strength)
            else -> Retouch.applyDoubleCurve(context, bitmap, strength)
        }
    }

    /**
     * Both callbacks run on the calling thread before this returns, after the same retry chain
     * that matte uses.
     */
    fun matteAsync(
        context: Context,
        image: AIImage,
        aiMatterType: MatterType,
        callBack: RetouchCallback
    ) {
        val aiProcessResult = AIPortraitMatters.preProcess(context, image)
        val aiParamPortraitMatter = AIParamPortraitMatter()
        // No preprocessed image is a failure too, so the caller always hears back.
        val lastAiImage = aiProcessResult.image ?: return callBack.failCallback.invoke(null)
        val aiPortraitMatters = AIPortraitMatters(context, lastAiImage, aiParamPortraitMatter)
        val result =
            matteWithRetry(context, image, lastAiImage, aiPortraitMatters, aiParamPortraitMatter, aiMatterType)
        retryCount = 0
        // A non-null image that is not valid counts as failure and passes on the SDK error, which
        // may be null.
        if (result?.isValid == true) {
            callBack.succeedCallback.invoke(AIResult(result, AISDKDefine.AILibType.PORTRAIT_MATTER))
        } else {
            callBack.failCallback.invoke(aiPortraitMatters.error)
        }
    }
}
