package app.unity.flutter

import us.renbenix.u3dengine.edit.UnityEditCaller

// Stores the opacity in the shared adjustments and forwards it to Unity.
internal fun setRefineEqualizedOpacity(value: Double?) {
    // A null value throws before anything is stored or sent to Unity.
    StyleMakeupConfig.MakeupParams.adjustments[StyleMakeupConfig.BeautyPresetNames.yunfuPreset] = value!!
    UnityEditCaller.DeepFaceRefine.setRefineEqualizedOpacity(value.toString())
}
