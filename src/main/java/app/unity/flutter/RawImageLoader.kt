/*
 * Builds two renders of the current edit, one with the advanced parameters and one without, and
 * sends them to the Flutter caller as a byte map. It captures the advanced render, optionally
 * captures a retouch-only render, resets to the original image, applies the normal parameters and
 * captures again, then restores the retouch texture and the advanced parameters. Each failed step
 * sends one reply and stops.
 */
package app.unity.flutter

import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import aldaZa.AppLog
import app.unity.flutter.StyleMakeupConfig.MakeupParams
import us.renbenix.u3dengine.edit.UnityEditCaller

class RawImageLoader(
    private val owner: FlutterUnityView,
    private val advancedPath: String,
    private val result: MethodChannel.Result,
    private val normalParams: HashMap<String, Any>?,
    private val normalPath: String,
    private val advancedParams: HashMap<String, Any>?
) {
    suspend operator fun invoke() {
        AppLog.info("获取高级参数图片")

        // This capture must come first, because the reset below replaces the state that holds the
        // advanced edit.
        val advanced = owner.requestFinalTexture(advancedPath)
        if (!advanced.success) {
            AppLog.error("高级参数图片获取失败！！")
            withContext(Dispatchers.Main) { ReadRawImageNullReplyB(result).reply(this) }
            return
        }

        AppLog.info("高级参数图片获取成功！！")
        // This placeholder is replaced only when usedPortraitPro is set, and only that same case
        // reads it later.
        var retouchImage = RequestFinalResult("", false)

        if (MakeupParams.usedPortraitPro) {
            AppLog.info("获取只带精修效果图片")
            // The result is a hidden file named by a random UUID in the activity cache, for
            // example <cacheDir>/.<uuid>.png; the call throws if activity is null.
            val imagePath = "${owner.activity!!.cacheDir}/.${UUID.randomUUID()}.png"
            retouchImage = owner.requestEditTexture(imagePath)
            if (!retouchImage.success) {
                AppLog.error("只带精修效果图片获取失败！！")
                result.success(null)
                return
            }

            AppLog.info("只带精修效果图片获取成功！！")
        }

        AppLog.info("开始重置图片为原图")
        // Resetting to the original makes sure the normal render does not include the retouching.
        UnityEditCaller.Edit.setRepaintTexture(MakeupParams.originalPath ?: "")
        AppLog.info("重置完成")

        AppLog.info("开始设置不带高级功能参数")
        owner.applyEditParams(normalParams)
        AppLog.info("获取不带高级参数图片")

        val normal = owner.requestTexture(normalPath)
        if (!normal.success) {
            withContext(Dispatchers.Main) { ReadRawImageFailureReply(result).reply(this) }
            return
        }

        AppLog.info("获取不带高级参数图片获取成功！！")

        if (MakeupParams.usedPortraitPro) {
            AppLog.info("重新设置精修效果图片并且恢复所有高级参数")
            // The file is deleted only when the JVM exits, not right after this use.
            UnityEditCaller.Edit.setRepaintTexture(retouchImage.imagePath)
            File(retouchImage.imagePath).deleteOnExit()
        }

        // 恢复所有的参数
        owner.applyMakeupMap(advancedParams)
        AppLog.info("恢复完成")

        // The clothes colour is applied again only when both clothes flags are set.
        if (MakeupParams.isAiClothes && MakeupParams.usedVipClothes) {
            UnityEditCaller.Edit.updateNeckOrClothes(MakeupParams.blushColor)
        }

        AppLog.info("准备回调上层")

        // The files are read after the engine state is restored, so a failed read still leaves the
        // advanced edit in place.
        val baseImage = owner.readFileBytes(normal.imagePath)
        if (baseImage == null) {
            withContext(Dispatchers.Main) { ReadRawImageNullReplyA(result).reply(this) }
            return
        }

        val advancedImage = owner.readFileBytes(advanced.imagePath)
        if (advancedImage == null) {
            withContext(Dispatchers.Main) { readRawImageNullLambda(result) }
            return
        }

        // The caller gets the "advanced" and "normal" keys in the success reply.
        val map = HashMap<String, ByteArray>()
        map["advanced"] = advancedImage
        map["normal"] = baseImage
        withContext(Dispatchers.Main) { readRawImageSuccessLambda(result, map) }

        AppLog.info("流程结束")
    }
}
