package app.unity.flutter

import java.io.File
import unity.embed.FileChecker
import unity.embed.FileUtils
import us.renbenix.u3dengine.edit.StyleMakeupParam
import us.renbenix.u3dengine.edit.cachedGson

object StyleMakeupConfig {

    object BeautyPresetNames {
        val qudouPreset = "qudou"
        val yunfuPreset = "yunfu"
        private val jingwenPreset = "jingwen"
        private val taitouwenPreset = "taitouwen"
        private val falingwenPreset = "falingwen"
        private val yanzhouwenPreset = "yanzhouwen"
        private val heiyanquanPreset = "heiyanquan"
        private val shuangxiabaPreset = "shuangxiaba"
    }

    object ResourceIds {
        private val softSkinId = 1
        val skinId = 2
        val makeupId = 3
        val shapeId = 4
        private val reservedId = 5

        val softSkinName = "SoftSkin"
        val makeupName = "Makeup"
        val clothesName = "Clothes"
        val backgroundName = "Background"
    }

    /**
     * A single object holds these values for the whole process, so a change made by one caller is
     * seen by every other.
     */
    object MakeupParams {
        var lipColor = ""
        var filterName = ""
        var textureName = ""
        var eyeColor = ""
        var skinType = ""
        var colorName = ""
        var lutPath = ""
        var cachePath = ""
        var hairColor = ""
        var blushColor = ""
        var modelName = ""
        /**
         * This is the only nullable field here; the other strings start out empty.
         */
        var styleId: String? = null
        var isLocked = false
        var layerIndex = 0

        var maskPath = ""

        var intensity = 0.5f

        var scale = 1.0f

        var styleIndex: Int = 0
        var levelIndex: Int = 0
        var lutStrength: Float = 0f
        var hasShadow: Boolean = false
        var hasFilter: Boolean = false
        var exposure: Float = 0f
        var contrast: Float = 0f
        var saturation: Float = 0f
        var filterStrength: Float = 0f
        var grain: Float = 0.18f
        var resolution: String = "1,000000,000000"

        /**
         * The map reference never changes, but its entries can be changed by any caller and are
         * shared.
         */
        val adjustments: MutableMap<String, Double> = mutableMapOf()

        var thumbnail: String = ""

        var presetKey: String = ""

        var clarity: Float = 0f
        var brightness: Float = 0f
        var warmth: Float = 0f
        var tint: Float = 0f
        var sharpness: Float = 0f
        var highlight: Float = 0f
        var softness: Float = 0f
        var fade: Float = 0f
        var vignette: Float = 0f
        var faceLift: Float = 0f
        var value: Float = 0f
        var replaceClothesParams = ""
        var backgroundMask = ""
        var originalPath: String? = null
    }

    val whitenKey = "meibai"
    val falingwenKey = "falingwen"
    val darkCircleKey = "heiyanquan"
    val brightenEyeKey = "liangyan"

    val smoothKey = "mopi"
    private val spotRemovalKey = "quban"
    val slimFaceKey = "xiaolian"
    val hairlineKey = "fajixian"

    val shadowKey = "yinying"

    val jawKey = "shouxiae"

    /**
     * Returns null when the directory is missing, index.json cannot be read, or its JSON fails to
     * parse, so callers cannot tell these cases apart.
     */
    fun loadStyleMakeupParam(indexFileDir: String): StyleMakeupParam? {
        if (!FileChecker.exists(indexFileDir)) return null
        // The index file is always looked up as index.json directly inside the given directory.
        val jsonPath = "$indexFileDir${File.separator}index.json"
        val content = FileUtils.readFile(jsonPath) ?: return null
        return try {
            cachedGson.fromJson(content, StyleMakeupParam::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
