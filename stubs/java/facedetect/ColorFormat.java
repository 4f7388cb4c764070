// Stand-in for the face detector SDK's pixel formats (facedetect.ColorFormat): RGB, 3 bytes a pixel.
package facedetect;

public enum ColorFormat {
    RGB
}
