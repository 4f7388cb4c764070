/*
 * Axis-aligned float rectangle where y grows downward, so top is the smaller y, and width and
 * height are plain differences of the edges. containsPoint counts the edges as inside: rect
 * (0,10,5,0) contains (5,10).
 */
package us.renbenix.aisdk.components.data;

public class AIRect {
    public float left;
    public float bottom;
    public float right;
    public float top;

    public AIRect(float left, float bottom, float right, float top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    public float x() {
        return left;
    }

    public float y() {
        return top;
    }

    public boolean containsPoint(AIPoint p) {
        if (p.x >= left && p.x <= right && p.y >= top && p.y <= bottom) {
            return true;
        }
        return false;
    }
}
