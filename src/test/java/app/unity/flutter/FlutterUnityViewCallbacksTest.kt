/*
 * Creates view 8 of "pg_unity_view" and talks to it on "pg_unity_view_8". The tests check answers
 * that arrive once the engine reports back, the commands left in UnityEditCaller.received, and
 * values kept in StyleMakeupConfig.MakeupParams. The last test checks FaceResult.toFacesData
 * scaling landmarks by the image size.
 */
package app.unity.flutter

import android.graphics.Bitmap
import android.graphics.Rect
import com.renbenix.pg_unity_view.PgUnityViewPlugin
import example.EngineHost
import facedetect.DetectedFace
import facedetect.FaceResult
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.PI
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import us.renbenix.u3dengine.edit.UnityEditCaller

@RunWith(RobolectricTestRunner::class)
class FlutterUnityViewCallbacksTest {
    private val host = EngineHost(listOf(PgUnityViewPlugin()))
    /**
     * The view id 8 gives the channel name "pg_unity_view_8" used by call.
     */
    private val view = host.createView("pg_unity_view", 8)
    /**
     * A 4×3 PNG whose pixels are left at zero. The texture answers below must equal these bytes
     * exactly.
     */
    private val image = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    /**
     * The same bytes as a cache file, for the methods that take an image path.
     */
    private val imageFile = File(RuntimeEnvironment.getApplication().cacheDir, "image.png").apply { writeBytes(image) }
    /**
     * A full set of advanced parameters, reused by setDefaultPortraitValue, readRawImage and
     * exitCurrentModule.
     */
    private val makeupMap = mapOf("makeupValue" to 50.0, "makeup" to "none", "sex" to 0, "clothes" to "none",
        "neckPath" to "", "neckShadowPath" to "", "neckLinePath" to "", "clotheScale" to 1.0, "clotheX" to 0.5,
        "clotheY" to 0.5, "mopi" to 30.0, "meibai" to 20.0, "yinying" to 0.0, "shoulian" to 10.0, "xiaolian" to 0.0, "fajixian" to 0.0)

    private fun call(method: String, args: Any? = null) = host.call("pg_unity_view_8", method, args, 3000)

    @Test
    fun setImageIsAnsweredOnceTheEngineReportsTheImageLoaded() {
        assertEquals(true, call("setImage", mapOf("inputData" to image, "color1" to "FFFFFF", "color2" to "000000", "gradient" to 1)).value)
        // Setting the image launches the edit engine.
        assertEquals("editEngineLaunch:", UnityEditCaller.received.last())
        // The background colour string is gradient first, then color2, then color1.
        assertEquals("1,000000,FFFFFF", StyleMakeupConfig.MakeupParams.bgColorParams)
    }

    @Test
    fun savedTexturesComeBackAsTheImage() {
        call("setRefineImageData", mapOf("imagePath" to imageFile.path))
        val raw = call("getRawImagePath").value as Map<*, *>
        assertArrayEquals(image, raw["rawImageByte"] as ByteArray)
        // The size comes back as doubles, 4.0 and 3.0, read from the stored image.
        assertEquals(listOf(4.0, 3.0), listOf(raw["imageWidth"], raw["imageHeight"]))
        assertArrayEquals(image, call("getRefineImageData").value as ByteArray)
        val read = call("readRawImage", mapOf("normalParams" to hashMapOf<String, Any>(), "advancedParams" to makeupMap,
            "usedVipClothes" to false, "usedPortraitPro" to true)).value as Map<*, *>
        // Both the advanced and the normal result equal the stored texture bytes.
        assertArrayEquals(image, read["advanced"] as ByteArray)
        assertArrayEquals(image, read["normal"] as ByteArray)
    }

    @Test
    fun withoutASavedTextureTheAnswersAreNull() {
        // With the engine's texture cleared, both calls are still answered, with null.
        UnityEditCaller.texture = null
        val raw = call("getRawImagePath")
        assertEquals(true, raw.done)
        assertNull(raw.value)
        val read = call("readRawImage", mapOf("normalParams" to hashMapOf<String, Any>()))
        assertEquals(true, read.done)
        assertNull(read.value)
    }

    @Test
    fun strokesAndUndoRedoAnswerTheStepState() {
        call("initMagnifier", mapOf("vWidth" to 10, "vHeight" to 10, "tWidth" to 4.0, "tHeight" to 3.0))
        call("enterPaintMode", mapOf("mode" to "1", "isEnterMode" to "1"))
        val stroke = mapOf("x" to 1.0, "y" to 2.0, "action" to "end")
        call("paintUpdate", stroke)
        // After the second finished stroke, undo is possible and redo is not.
        assertEquals(mapOf("previousEnable" to true, "nextEnable" to false), call("paintUpdate", stroke).value)
        // One undo enables redo.
        assertEquals(mapOf("previousEnable" to true, "nextEnable" to true), call("undo").value)
        // Redo disables redo again, and committing keeps undo enabled.
        assertEquals(mapOf("previousEnable" to true, "nextEnable" to false), call("redo").value)
        assertEquals(mapOf("previousEnable" to true, "nextEnable" to false), call("paintCommit", mapOf("bOk" to true)).value)
    }

    @Test
    fun refinesAreAnsweredWhenTheEngineFinishesAndKeepTheirValues() {
        call("setRefineImageData", mapOf("imagePath" to imageFile.path))
        assertEquals(true, call("setRefineWrinkleOpacity", mapOf("type" to "jingwen", "faceIndex" to 0, "value" to 0.5)).value)
        // The engine receives type, face index and value, followed by 1.
        assertEquals("setRefineWrinkleOpacity:jingwen,0,0.5,1", UnityEditCaller.received.last())
        assertEquals(true, call("setRefineHealOpacity", mapOf("value" to 0.6)).value)
        assertEquals(true, call("setRefineEqualizedOpacity", mapOf("value" to 0.3)).value)
        val adjustments = StyleMakeupConfig.MakeupParams.adjustments
        // The wrinkle value is kept under its type key, heal under "qudou" and equalized under
        // "yunfu".
        assertEquals(listOf(0.5, 0.6, 0.3), listOf(adjustments["jingwen"], adjustments["qudou"], adjustments["yunfu"]))
    }

    @Test
    fun exitCurrentModuleRendersAgainOnlyWhenUncommittedParametersChanged() {
        assertEquals(true, call("setDefaultPortraitValue", mapOf("params" to makeupMap)).value)
        call("enterModule", mapOf("params" to mapOf("type" to "Makeup")))
        // Leaving with the defaults unchanged and no commit answers 0 and only resets to the
        // preview texture.
        assertEquals(0, call("exitCurrentModule", mapOf("params" to makeupMap + ("needCommit" to false))).value)
        assertEquals("resetToPreviewTexture", UnityEditCaller.received.last().substringBefore(':'))
        call("exitCurrentModule", mapOf("params" to makeupMap + mapOf("needCommit" to true, "mopi" to 40.0)))
        // A changed value with needCommit true still only resets to the preview.
        assertEquals("resetToPreviewTexture", UnityEditCaller.received.last().substringBefore(':'))
        call("exitCurrentModule", mapOf("params" to makeupMap + mapOf("needCommit" to false, "mopi" to 60.0)))
        // A changed value without a commit re-renders, with mopi 60.0 sent as 60/100 = 0.6.
        assertEquals("setRenderingParams:mopi,0.6", UnityEditCaller.received.last().substringBefore('|'))
    }

    @Test
    fun faceDataIsNormalisedToTheImageSize() {
        // Two landmark points, (50, 25) and (100, 50), on a 200×100 image.
        val face = DetectedFace(3, Rect(0, 0, 1, 1), floatArrayOf(50f, 25f, 100f, 50f), 0.1f, 0f, 0.2f)
        val rotated = FaceResult(200, 100, arrayOf(face)).toFacesData(true, true)
        // With the flags true, x is divided by 200 and y by 100: 50/200 = 0.25, 25/100 = 0.25,
        // 100/200 = 0.5, 50/100 = 0.5.
        assertArrayEquals(floatArrayOf(0.25f, 0.25f, 0.5f, 0.5f), rotated.pointsPtr!!.copyOf(4), 1e-6f)
        // The point array holds 212 floats even though only four were given.
        assertEquals(212, rotated.pointsPtr!!.size)
        // The face id is kept, yaw comes back as −0.2, and roll is −π/2 in this case.
        assertEquals(listOf(3, -0.2f, (-PI / 2).toFloat()), rotated.face1!!.let { listOf(it.faceID, it.yaw, it.roll) })
        val upright = FaceResult(200, 100, arrayOf(face)).toFacesData(false, false)
        // With the flags false, x is divided by 100 and y by 200: 50/100 = 0.5, 25/200 = 0.125.
        assertArrayEquals(floatArrayOf(0.5f, 0.125f, 1f, 0.25f), upright.pointsPtr!!.copyOf(4), 1e-6f)
        // Upright roll is 3π/2, the same angle as −π/2 shifted by 2π.
        assertEquals((3 * PI / 2).toFloat(), upright.face1!!.roll, 1e-6f)
    }
}
