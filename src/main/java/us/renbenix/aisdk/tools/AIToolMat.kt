package us.renbenix.aisdk.tools

import us.renbenix.aisdk.AISDKDefine
import us.renbenix.aisdk.components.data.AIData
import us.renbenix.aisdk.components.data.AIImage

class AIToolMat {

    // 加载 libPGAITools.so
    companion object {
        /**
         * Runs when AIToolMat is first loaded, so libPGAITools.so is present before any external
         * call.
         */
        init {
            System.loadLibrary("PGAITools")
        }
    }

    /**
     * 获取对应格式的数据
     *
     * @param format 要转化的图像格式
     * @return 目标格式的图像数据
     */
    fun getFormattedData(data: AIData, format: AISDKDefine.AIColorFormat): AIData {
        // A matching format returns the same AIData object, not a converted one.
        if (format == data.format) {
            return data
        } else {
            // Any other format is converted in native code.
            return nGetFormattedData(data, format)
        }
    }

    private external fun nGetFormattedData(src: AIData, format: AISDKDefine.AIColorFormat): AIData

    /**
     * 根据颜色格式返回图像通道的个数
     *
     * @param format 图像的颜色格式
     * @return 通道个数
     */
    external fun channelsFromFormat(format: AISDKDefine.AIColorFormat): Int

    /**
     * 将图像旋转成正向的
     *
     * @param src 待处理的图像
     */
    external fun resetOrientationToUp(src: AIImage): AIImage

    /**
     * 将图像旋转到指定的方向
     *
     * @param src 待处理的图像
     * @param orientation 指定图像的方向
     * @return AIImage
     */
    external fun resetOrientationUpToOther(src: AIImage, orientation: AISDKDefine.AIImageOrientation): AIImage
}
