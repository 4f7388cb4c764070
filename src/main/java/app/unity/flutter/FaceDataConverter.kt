/*
 * Converts a face-detection result into the engine's native face data: a flat array of normalized
 * landmark coordinates for each listed face, plus angle items for up to three faces. The extension
 * fills the point array first, then calls the private helper once per face according to faceCount.
 */
package app.unity.flutter

import facedetect.DetectedFace
import facedetect.FaceResult
import kotlin.math.PI
import us.renbenix.u3dengine.api.NativeFaceDataItem
import us.renbenix.u3dengine.api.NativeFacesData

private fun toFaceDataItem(face: DetectedFace, isFrontCamera: Boolean): NativeFaceDataItem {
    val item = NativeFaceDataItem()
    item.faceID = face.id
    item.pitch = face.pitch
    // The front camera mirrors yaw and roll by negation and shifts roll by a quarter turn; the
    // back camera shifts it by three quarters.
    if (isFrontCamera) {
        item.yaw = -face.yaw
        item.roll = -(face.roll + (PI / 2.0)).toFloat()
    } else {
        item.yaw = face.yaw
        item.roll = (face.roll + (3.0 * PI / 2.0)).toFloat()
    }
    return item
}

// Packs 106 landmark points per face, with x divided by the frame width and y by the height.
fun FaceResult.toFacesData(isFrontCamera: Boolean, isRotate90: Boolean): NativeFacesData {
    val data = NativeFacesData()
    val points = FloatArray(faceCount * 106 * 2)
    // When isRotate90 is false, width and height swap: for a 720×1280 frame, x=360 becomes
    // 360/1280 = 0.28125.
    val w = if (isRotate90) width else height
    val h = if (isRotate90) height else width
    var offset = 0
    val faceArray = faces
    for (face in faceArray) {
        val facePoints = face.points
        var coordIndex = 0
        val pointCount = facePoints.size
        val faceOffset = offset
        var index = 0
        while (index < pointCount) {
            val value = facePoints[index].toFloat()
            val nextCoordIndex = coordIndex + 1
            // Even positions are x and odd are y.
            if (coordIndex % 2 == 0) {
                points[offset + coordIndex] = value / w
            } else {
                points[offset + coordIndex] = value / h
            }
            ++index
            coordIndex = nextCoordIndex
        }
        // Each face takes a fixed 212-float slot.
        offset = 106 * 2 + faceOffset
    }
    data.faceCount = faceCount
    data.pointsPtr = points
    // Counts other than one to three leave face1 to face3 unset.
    when (faceCount) {
        3 -> {
            data.face1 = toFaceDataItem(faces[0], isFrontCamera)
            data.face2 = toFaceDataItem(faces[1], isFrontCamera)
            data.face3 = toFaceDataItem(faces[2], isFrontCamera)
        }
        2 -> {
            data.face1 = toFaceDataItem(faces[0], isFrontCamera)
            data.face2 = toFaceDataItem(faces[1], isFrontCamera)
        }
        1 -> {
            data.face1 = toFaceDataItem(faces[0], isFrontCamera)
        }
    }
    return data
}
