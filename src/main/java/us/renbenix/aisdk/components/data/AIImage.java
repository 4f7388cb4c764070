/*
 * Wraps an AIData pixel buffer with a row stride and an orientation, built from a bitmap, an image
 * file or raw data. Every constructor ends in init(AIData, int, orientation), which only stores
 * the three values. The file path decodes a bitmap with the asked-for config, reads the EXIF
 * orientation, and then takes the same bitmap path. The accessors read through data, so they need
 * data to be set and, for length(), its bytes to be non-null.
 */
package us.renbenix.aisdk.components.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

import us.renbenix.aisdk.AISDKDefine;

public class AIImage {
    public AISDKDefine.AIImageOrientation orientation = AISDKDefine.AIImageOrientation.UP;
    /**
     * No constructor here sets this, so it stays HEAD_NONE unless a caller assigns it.
     */
    public AISDKDefine.AIImageHeadClock headClock = AISDKDefine.AIImageHeadClock.HEAD_NONE;
    /**
     * Bytes per pixel row as given or read from the bitmap; it can differ from width times
     * channels when rows are padded.
     */
    public int bytesPerRow = 0;

    public AIData data;

    public AIImage(Bitmap bms, AISDKDefine.AIImageOrientation orientation) {
        AIData aiData = new AIData(bms);
        // bms must be non-null here, since getRowBytes() is called on it directly; init(Bitmap,
        // ...) is the variant that accepts null.
        int rowBytes = bms.getRowBytes();
        Bitmap.Config config = bms.getConfig();
        // RGBA_F16 exists only from API 26, so the check is gated on the SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (config == Bitmap.Config.RGBA_F16) {
                // RGBA_F16 uses 8 bytes per pixel: a 100-pixel row reports 800 bytes and is stored
                // as 400.
                rowBytes /= 2;
            }
        }
        init(aiData, rowBytes, orientation);
    }

    public AIImage(Bitmap bms) {
        init(bms, AISDKDefine.AIImageOrientation.UP);
    }

    public AIImage(String path, Bitmap.Config config) {
        init(path, config);
    }

    public AIImage(String path) {
        init(path, Bitmap.Config.ARGB_8888);
    }

    public AIImage(AIData aiData, int bytesPerRow, AISDKDefine.AIImageOrientation orientation) {
        init(aiData, bytesPerRow, orientation);
    }

    public AIImage(AIData aiData, int bytesPerRow) {
        init(aiData, bytesPerRow, AISDKDefine.AIImageOrientation.UP);
    }

    public AIImage(AIData aiData) {
        // The stride is taken as tightly packed: 640 wide RGBA gives 2560 and 640 wide GRAY gives
        // 640; aiData must be non-null.
        init(aiData, aiData.width * channelFrom(aiData.format), AISDKDefine.AIImageOrientation.UP);
    }

    public int width() {
        return data.width;
    }

    public int height() {
        return data.height;
    }

    /**
     * Throws if the data has no bytes, so check isValid() first.
     */
    public int length() {
        return data.bytes.length;
    }

    public int channels() {
        return channelFrom(data.format);
    }

    public AISDKDefine.AIColorFormat format() {
        return data.format;
    }

    public boolean isValid() {
        return data != null && data.isValid();
    }

    /**
     * YUV formats count as one byte per pixel in a row, and any format not listed, COL_UNSUPPORTED
     * included, falls back to 4.
     */
    private int channelFrom(AISDKDefine.AIColorFormat format) {
        if (format == AISDKDefine.AIColorFormat.COL_ARGB || format == AISDKDefine.AIColorFormat.COL_RGBA) {
            return 4;
        } else if (format == AISDKDefine.AIColorFormat.COL_RGB || format == AISDKDefine.AIColorFormat.COL_BGR) {
            return 3;
        } else if (format == AISDKDefine.AIColorFormat.COL_YUV420 || format == AISDKDefine.AIColorFormat.COL_YUVNV12 || format == AISDKDefine.AIColorFormat.COL_YUVNV21 || format == AISDKDefine.AIColorFormat.COL_GRAY) {
            return 1;
        }
        return 4;
    }

    private void init(Bitmap bms, AISDKDefine.AIImageOrientation orientation) {
        AIData imageData = new AIData(bms);
        // A null bitmap gives stride 0 and an AIData without bytes, so the image ends up invalid
        // rather than throwing.
        int rowBytes = bms != null ? bms.getRowBytes() : 0;
        Bitmap.Config config = bms != null ? bms.getConfig() : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (config == Bitmap.Config.RGBA_F16) {
                rowBytes /= 2;
            }
        }
        init(imageData, rowBytes, orientation);
    }

    private void init(AIData aiData, int bytesPerRow, AISDKDefine.AIImageOrientation orientation) {
        this.data = aiData;
        this.bytesPerRow = bytesPerRow;
        this.orientation = orientation;
    }

    private void init(String path, Bitmap.Config config) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(path, op);
        // extractAlpha() gives an alpha-only bitmap, so the pixels keep a single channel even if
        // decoding chose another config.
        // A missing or undecodable file gives no bitmap, and so an image that is not valid.
        if (config == Bitmap.Config.ALPHA_8 && bitmap != null)
            bitmap = bitmap.extractAlpha();

        // If the EXIF read throws, the image keeps UP.
        AISDKDefine.AIImageOrientation orientation = AISDKDefine.AIImageOrientation.UP;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            orientation = AISDKDefine.AIImageOrientation.getOrientationFrom(exifInterface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        init(bitmap, orientation);
    }
}
