// Stand-in for the Unity edit engine's data classes (us.renbenix.u3dengine.api): plain holders.
package us.renbenix.u3dengine.api

class NativeDeepRefineParameter {
    var width = 0
    var height = 0
    var fileName: String? = null
}

class NativeFaceDataItem {
    var faceID = 0
    var pitch = 0f
    var yaw = 0f
    var roll = 0f
}

class NativeFacesData {
    var faceCount = 0
    var pointsPtr: FloatArray? = null
    var face1: NativeFaceDataItem? = null
    var face2: NativeFaceDataItem? = null
    var face3: NativeFaceDataItem? = null
}
