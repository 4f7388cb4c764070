/*
 * Holds process-wide style and makeup settings as Kotlin singleton objects, together with preset
 * names and string keys. It also loads a StyleMakeupParam from an index.json file in a given
 * directory. Callers read and write MakeupParams fields directly, so each write is seen by every
 * later reader in the process. Loading returns null rather than throwing when the directory, file
 * or JSON cannot be used.
 */
package app.unity.flutter

import java.io.File
import unity.embed.FileChecker
import unity.embed.TextFileReader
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
     * Each field keeps its value until a caller overwrites it. Strings start empty and numbers
     * start at zero, except clothesX, clothesY and scale.
     */
    object MakeupParams {
        var lipColor = ""
        var filterName = ""
        var makeupPackagePath = ""
        var eyeColor = ""
        var stickerParams = ""
        var colorName = ""
        var lutPath = ""
        var cachePath = ""
        var hairColor = ""
        var blushColor = ""
        var moduleName = ""
        var styleId: String? = null
        var usedPortraitPro = false
        var gestureState = 0

        var maskPath = ""

        var clothesX = 0.5f

        var scale = 1.0f

        var retouchMode: Int = 0
        var sex: Int = 0
        var lutStrength: Float = 0f
        var usedVipClothes: Boolean = false
        var isAiClothes: Boolean = false
        var hairlineLevel: Float = 0f
        var contrast: Float = 0f
        var darkCircleLevel: Float = 0f
        var filterStrength: Float = 0f
        var clothesY: Float = 0.18f
        var bgColorParams: String = "1,000000,000000"

        /**
         * The map reference is fixed, but callers add and remove entries, and those entries
         * persist across uses like the other fields.
         */
        val adjustments: MutableMap<String, Double> = mutableMapOf()

        var clothesPath: String = ""

        var presetKey: String = ""

        var smoothLevel: Float = 0f
        var whitenLevel: Float = 0f
        var brightenEyeLevel: Float = 0f
        var makeupLevel: Float = 0f
        var falingwenLevel: Float = 0f
        var slimFaceLevel: Float = 0f
        var shadowLevel: Float = 0f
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
     * Returns null in three cases: the directory is missing, readFile yields null, or Gson throws
     * while parsing. For "/a/b" on Unix, the path read is "/a/b/index.json".
     */
    fun loadStyleMakeupParam(indexFileDir: String): StyleMakeupParam? {
        if (!FileChecker.exists(indexFileDir)) return null
        val jsonPath = "$indexFileDir${File.separator}index.json"
        val content = TextFileReader.readFile(jsonPath) ?: return null
        return try {
            // If Gson gets empty content, it returns null instead of an object, so callers must
            // handle null here as well.
            cachedGson.fromJson(content, StyleMakeupParam::class.java)
        } catch (e: Exception) {
            // The exception is printed and swallowed, so callers see only the null result.
            e.printStackTrace()
            null
        }
    }
}
