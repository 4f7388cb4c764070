// Stand-in for the face detector SDK's result (facedetect.FaceResult, also named DetectResult): the
// faces found in one width x height image. It holds no native memory, so release() frees nothing.
package facedetect;

public final class FaceResult {
    private int width, height;
    private final DetectedFace[] faces;

    public FaceResult(int width, int height, DetectedFace[] faces) {
        this.width = width;
        this.height = height;
        this.faces = faces;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public DetectedFace[] getFaces() { return faces; }

    public int getFaceCount() { return faces.length; }

    /** The first face, or null when there is none. */
    public DetectedFace getFace() { return faces.length > 0 ? faces[0] : null; }

    /** Turns the faces and the image size by [degrees] (quarter turns), clockwise or not. */
    public void rotate(int degrees, boolean clockwise) {
        int turns = Math.floorMod(clockwise ? degrees / 90 : -degrees / 90, 4);
        for (int t = 0; t < turns; t++) {
            for (DetectedFace face : faces) face.turnClockwise(height);
            int w = width;
            width = height;
            height = w;
        }
    }

    public void release() {}
}
