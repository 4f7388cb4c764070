// Stand-in for the face detector SDK's settings (facedetect.DetectConfig): the setters called.
package facedetect;

public final class DetectConfig {
    public enum DetectMode { STATIC_NORMAL }

    private DetectMode detectMode = DetectMode.STATIC_NORMAL;
    private float threshold;
    private boolean trackingEnabled;

    public void setDetectMode(DetectMode detectMode) { this.detectMode = detectMode; }

    public void setThreshold(float threshold) { this.threshold = threshold; }

    public void setTrackingEnabled(boolean trackingEnabled) { this.trackingEnabled = trackingEnabled; }

    @Override
    public String toString() {
        return "DetectConfig{" + detectMode + ", threshold " + threshold + ", tracking " + trackingEnabled + "}";
    }
}
