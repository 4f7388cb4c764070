/*
 * Creates view 7 of "pg_unity_view" and checks the command string the engine last received after
 * each channel call, in the form name:args, with commas between arguments and "|" or "#" joining
 * groups. It covers player commands, brush and canvas gestures, paint actions, makeup defaults,
 * sliders, clothes, and the private buildAdvancedParamString reached by reflection.
 */
package app.unity.flutter

import com.renbenix.pg_unity_view.PgUnityViewPlugin
import com.unity3d.player.UnityPlayer
import example.EngineHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.renbenix.u3dengine.edit.UnityEditCaller

@RunWith(RobolectricTestRunner::class)
class FlutterUnityViewTest {
    private val host = EngineHost(listOf(PgUnityViewPlugin()))
    /**
     * The cast to FlutterUnityView is needed to invoke its private method reflectively in the last
     * test.
     */
    private val view = host.createView("pg_unity_view", 7) as FlutterUnityView

    private fun call(method: String, args: Any? = null, wait: Long = 2000) = host.call("pg_unity_view_7", method, args, wait)

    /** What the engine received last after [method] was called. */
    private fun engine(method: String, args: Any? = null, wait: Long = 2000): String {
        call(method, args, wait)
        // If the method sent nothing, this is whatever the engine received before.
        return UnityEditCaller.received.last()
    }

    @Test
    fun playerCommands() {
        assertEquals(true, call("createUnity").value)
        // createUnity answers true, but create answers 0.
        assertEquals(0, call("create").value)
        assertEquals(true, call("sendMessage", mapOf("gameObject" to "G", "methodName" to "M", "message" to "hi")).value)
        // sendMessage forwards game object, method name and message unchanged.
        assertEquals(listOf("G", "M", "hi"), UnityPlayer.messages.last().toList())
        listOf("pause", "resume", "quit", "enterModule").forEach {
            assertEquals(true, call(it, mapOf("params" to mapOf("type" to "Makeup"))).value)
        }
        // dispose tells the engine to exit.
        assertEquals("editEngineExit:", engine("dispose"))
    }

    @Test
    fun brushCanvasAndBackground() {
        assertEquals("setBrushSize:1,20.0", engine("setPaintSize", mapOf("value" to 20.0)))
        // Mode 1 is the paint brush and mode 2 the eraser; the size follows as given.
        assertEquals("setBrushSize:2,12.5", engine("setEraserSize", mapOf("value" to 12.5)))
        val canvas = mapOf("x" to 0.5, "y" to 0.25, "scale" to 1.2, "minScale" to 1.0, "maxScale" to 3.0)
        assertEquals("onCanvasScaleTransformWithTouchChange:0.5,0.25,1.2,1.0,3.0,1,0,1",
            engine("paintCanvasScale", canvas + mapOf("action" to "update", "reset" to false)))
        assertEquals("onCanvasScaleTransformWithTouchChange:0.5,0.25,1.2,1.0,3.0,2,1,1",
            engine("paintCanvasScale", canvas + mapOf("action" to "end", "reset" to true)))
        assertEquals("onCanvasScaleTransformWithTouchChange:0.5,0.25,1.2,1.0,3.0,0,0,1",
            engine("paintCanvasScale", canvas + mapOf("action" to "down", "reset" to false)))
        assertEquals("setBGColor:1,0000FF,FFFFFF",
            engine("setBGColor", mapOf("color1" to "FFFFFF", "color2" to "0000FF", "gradient" to 1)))
        assertEquals("setBackgroundMask:/m.png,6,8,20",
            engine("setBackgroundMask", mapOf("makePath" to "/m.png", "width" to 6, "height" to 8)))
        assertEquals("showOriginalTexture:true", engine("showOriginal", mapOf("isShow" to true)))
    }

    @Test
    fun paintUpdateMapsItsActionToTheStrokeState() {
        // Action update gives stroke state 1, start gives 0, and end gives 2.
        assertEquals("onBrushTouchPositionChanged:3.0,4.0,1", engine("paintUpdate", mapOf("x" to 3.0, "y" to 4.0, "action" to "update")))
        assertEquals("onBrushTouchPositionChanged:3.0,4.0,0", engine("paintUpdate", mapOf("x" to 3.0, "y" to 4.0, "action" to "start")))
        call("paintUpdate", mapOf("x" to 3.0, "y" to 4.0, "action" to "end"))
        // The end stroke is looked for anywhere in received, since it need not be the last command
        // sent.
        assertTrue(UnityEditCaller.received.contains("onBrushTouchPositionChanged:3.0,4.0,2"))
    }

    @Test
    fun makeupResolvesTheDefaultsAndScalesTheTint() {
        for (i in 1..5) {
            val sent = engine("makeup", mapOf("level" to 50.0, "resPath" to "default$i", "selected" to true))
            // Level 50 is sent as 0.5, and each default1 to default5 resolves to its own lip
            // bundle path.
            assertTrue(sent, sent.matches(Regex("changeMakeup:0\\.5\\|/.*/makeup/default/makeup_default$i/lip\\.bundle")))
        }
        // Deselected with bEnd true: mode 3, an empty key, 80/100 = 0.8, then 1.
        assertEquals("setStrengthWithMode:3,,0.8,1", engine("makeup", mapOf("level" to 80.0, "bEnd" to true, "selected" to false)))
        assertEquals("cancelStyleMakeup:", engine("makeupClearSuit"))
        // Once the suit is cleared, the same call sends setStrengthWithMode with no arguments.
        assertEquals("setStrengthWithMode:", engine("makeup", mapOf("level" to 80.0, "bEnd" to true, "selected" to false)))
    }

    @Test
    fun slidersSendTheirModeKeyAndFraction() {
        val expected = mapOf("whiteFace" to "2,meibai", "xiaolian" to "4,xiaolian", "heiyanquan" to "2,heiyanquan",
            "falingwen" to "2,falingwen", "fajixian" to "4,fajixian", "thinFace" to "4,shouxiae",
            "skinStrength" to "2,mopi", "yinying" to "2,yinying", "liangyan" to "2,liangyan")
        // Each slider sends its mode and key, the level divided by 100, and 0 because bEnd is
        // false.
        expected.forEach { (method, modeKey) ->
            assertEquals("setStrengthWithMode:$modeKey,0.4,0", engine(method, mapOf("level" to 40.0, "bEnd" to false)))
        }
    }

    @Test
    fun clothesTreatNoneAsNoPath() {
        val neck = mapOf("neckMaskPath" to "none", "neckLinesPath" to "/l.png", "neckShadowPath" to "/s.png")
        // A neckMaskPath of "none" is sent as an empty field between the clothes path and the line
        // path.
        assertEquals("updateNeckOrClothes:1,/c.png,,/l.png,/s.png", engine("updateNeckOrClothes", neck + mapOf("sex" to 1, "clothesPath" to "/c.png")))
        // A clothesPath of "none" cancels the sticker instead of updating it.
        assertEquals("cancelSticker:", engine("updateNeckOrClothes", neck + mapOf("clothesPath" to "none")))
        assertEquals("replaceClothesInit:0,,,/l.png,,1,000000,FFFFFF", engine("replaceClothesInit",
            mapOf("clothesPath" to "none", "neckLinesPath" to "/l.png", "neckShadowPath" to "none", "color1" to "FFFFFF", "color2" to "000000", "gradient" to 1)))
        assertEquals("updateStickerTransformation:/t.png,0.4,0.6,0.0,1.1,1",
            engine("changeClothe", mapOf("path" to "/t.png", "x" to 0.4, "y" to 0.6, "scale" to 1.1, "action" to "update")))
        assertEquals("updateStickerTransformation:/t.png,0.5,0.7,0.0,1.2,2",
            engine("clotheGestureUpdate", mapOf("x" to 0.5, "y" to 0.7, "scale" to 1.2, "action" to "end")))
        assertEquals("cancelSticker:", engine("changeClothe", mapOf("path" to "none")))
    }

    @Test
    fun advancedParamStringKeepsItsOrderAndDropsATrailingBar() {
        // The method is private, so it is reached by reflection.
        val build = FlutterUnityView::class.java.getDeclaredMethod("buildAdvancedParamString").apply { isAccessible = true }
        val adjustments = StyleMakeupConfig.MakeupParams.adjustments
        // adjustments is shared static state; it is emptied before and after so other tests start
        // from no entries.
        adjustments.clear()
        adjustments.putAll(mapOf("shuangxiaba" to 10.0, "qudou" to 0.2, "jingwen" to 30.0, "yunfu" to 0.3))
        // The "yunfu" value comes first, then "qudou", each followed by "#". The other keys follow
        // as key,0,value,1 joined by "|", with "jingwen" ahead of "shuangxiaba" despite insertion
        // order.
        assertEquals("0.3#0.2#jingwen,0,30.0,1|shuangxiaba,0,10.0,1", build.invoke(view))
        adjustments.remove("shuangxiaba")
        // With one entry left in the last group, no "|" trails it.
        assertEquals("0.3#0.2#jingwen,0,30.0,1", build.invoke(view))
        adjustments.clear()
    }
}
