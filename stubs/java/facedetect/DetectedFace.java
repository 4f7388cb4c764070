// Stand-in for the face detector SDK's face (facedetect.DetectedFace): its box, pose and landmark
// points as x, y pairs in image pixels.
package facedetect;

import android.graphics.Rect;

public final class DetectedFace {
    private final int id;
    private Rect faceRect;
    private final float[] points;
    private final float pitch, roll, yaw;

    public DetectedFace(int id, Rect faceRect, float[] points, float pitch, float roll, float yaw) {
        this.id = id;
        this.faceRect = faceRect;
        this.points = points;
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    public int getId() { return id; }

    public Rect getFaceRect() { return faceRect; }

    public float[] getPoints() { return points; }

    public float getPointX(int i) { return points[2 * i]; }

    public float getPointY(int i) { return points[2 * i + 1]; }

    public float getPitch() { return pitch; }

    public float getRoll() { return roll; }

    public float getYaw() { return yaw; }

    /** Turns the face a quarter clockwise inside an image [height] high: (x, y) becomes (height - y, x). */
    void turnClockwise(int height) {
        for (int i = 0; i < points.length / 2; i++) {
            float x = points[2 * i];
            points[2 * i] = height - points[2 * i + 1];
            points[2 * i + 1] = x;
        }
        faceRect = new Rect(height - faceRect.bottom, faceRect.left, height - faceRect.top, faceRect.right);
    }
}
