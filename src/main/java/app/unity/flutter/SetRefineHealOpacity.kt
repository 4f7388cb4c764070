/*
 * Records the opacity under qudouPreset, then sends it to UnityEditCaller as a string; null
 * throws.
 */
package app.unity.flutter

import us.renbenix.u3dengine.edit.UnityEditCaller

/**
 * 祛斑透明度调节
 */
fun setRefineHealOpacity(value: Double?) {
    StyleMakeupConfig.MakeupParams.adjustments[StyleMakeupConfig.BeautyPresetNames.qudouPreset] = value!!
    UnityEditCaller.DeepFaceRefine.setRefineHealOpacity(value.toString())
}
