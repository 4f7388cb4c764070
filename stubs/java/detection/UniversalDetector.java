// Stand-in for the face detector SDK's detector (detection.UniversalDetector). The licence it is
// given is refused: initialize answers false, and an uninitialised detector finds nothing (detect
// answers null). warpImage needs no licence and does the real work: a least-squares similarity fit
// of the source points onto the destination points, then a resampling of the RGB bytes.
package detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import facedetect.ColorFormat;
import facedetect.DetectConfig;
import facedetect.FaceResult;

public final class UniversalDetector {
    private static final String TAG = "UniversalDetector";
    private final String packageName;
    private DetectConfig config = new DetectConfig();

    public UniversalDetector(String licence, String key, String packageName) {
        this.packageName = packageName;
    }

    /** The licence is refused: no detector is set up. */
    public boolean initialize(Context context, byte[] model) {
        Log.w(TAG, "licence for " + packageName + " refused");
        return false;
    }

    public DetectConfig getConfig() { return config; }

    public void setConfig(DetectConfig config) {
        this.config = config;
        Log.d(TAG, "config " + config);
    }

    /** initialize never succeeds, so there is no detector to run: nothing is found. */
    public FaceResult detect(Bitmap bitmap) {
        return null;
    }

    public void destroy() {}

    /**
     * Warps [src] (srcWidth x srcHeight, RGB) so that srcPoints land on dstPoints (x, y pairs), into a
     * dstWidth x dstHeight RGB image; [inter] 0 samples the nearest pixel, any other value is bilinear.
     * Pixels that map outside the source are black.
     */
    public byte[] warpImage(ColorFormat format, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                            int inter, float[] srcPoints, float[] dstPoints, byte[] src) {
        int n = Math.min(srcPoints.length, dstPoints.length) / 2;
        double sx = 0, sy = 0, dx = 0, dy = 0;
        for (int i = 0; i < n; i++) {
            sx += srcPoints[2 * i]; sy += srcPoints[2 * i + 1];
            dx += dstPoints[2 * i]; dy += dstPoints[2 * i + 1];
        }
        sx /= n; sy /= n; dx /= n; dy /= n;
        // dst - dC = [a -b; b a] (src - sC), fitted by least squares.
        double ss = 0, a = 0, b = 0;
        for (int i = 0; i < n; i++) {
            double px = srcPoints[2 * i] - sx, py = srcPoints[2 * i + 1] - sy;
            double qx = dstPoints[2 * i] - dx, qy = dstPoints[2 * i + 1] - dy;
            ss += px * px + py * py;
            a += px * qx + py * qy;
            b += px * qy - py * qx;
        }
        a /= ss; b /= ss;
        double k = a * a + b * b;
        byte[] out = new byte[dstWidth * dstHeight * 3];
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                // The inverse map: src = [a b; -b a] (dst - dC) / k + sC.
                double u = (a * (x - dx) + b * (y - dy)) / k + sx;
                double v = (-b * (x - dx) + a * (y - dy)) / k + sy;
                for (int c = 0; c < 3; c++) {
                    double value;
                    if (inter == 0) {
                        value = at(src, srcWidth, srcHeight, (int) Math.floor(u + 0.5), (int) Math.floor(v + 0.5), c);
                    } else {
                        int x0 = (int) Math.floor(u), y0 = (int) Math.floor(v);
                        double fx = u - x0, fy = v - y0;
                        value = (1 - fy) * ((1 - fx) * at(src, srcWidth, srcHeight, x0, y0, c) + fx * at(src, srcWidth, srcHeight, x0 + 1, y0, c))
                                + fy * ((1 - fx) * at(src, srcWidth, srcHeight, x0, y0 + 1, c) + fx * at(src, srcWidth, srcHeight, x0 + 1, y0 + 1, c));
                    }
                    out[(y * dstWidth + x) * 3 + c] = (byte) Math.round(value);
                }
            }
        }
        return out;
    }

    private static int at(byte[] src, int width, int height, int x, int y, int c) {
        if (x < 0 || y < 0 || x >= width || y >= height) return 0;
        return src[(y * width + x) * 3 + c] & 0xFF;
    }
}
