/*
 * Holds keyboard openness and height, serialized as a JSON string with keys isKeyboardOpen and
 * keyboardHeight.
 */
package app.keyboard

import org.json.JSONObject

class KeyboardState(private val isKeyboardOpen: Boolean, private val keyboardHeight: Int) {
    fun toJson(): String {
        val json = JSONObject()
        json.put("isKeyboardOpen", isKeyboardOpen)
        json.put("keyboardHeight", keyboardHeight)
        return json.toString()
    }
}
