// Stand-in name: the face detector SDK's DetectResult is its FaceResult.
package facedetect

typealias DetectResult = FaceResult
