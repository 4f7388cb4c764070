/*
 * Turns an Android bitmap, or raw bytes given by the caller, into one pixel buffer with its size
 * and color format. The bitmap constructor copies every pixel out and maps the bitmap config to a
 * color format. An absent or recycled bitmap leaves bytes null and both sizes 0, so isValid()
 * reports false.
 */
package us.renbenix.aisdk.components.data;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import us.renbenix.aisdk.AISDKDefine;

public class AIData {
    public byte[] bytes;

    public int width;
    public int height;

    /**
     * Stays COL_RGBA only when the bitmap constructor skips its copy; otherwise both constructors
     * overwrite it.
     */
    public AISDKDefine.AIColorFormat format = AISDKDefine.AIColorFormat.COL_RGBA;

    public AIData(Bitmap bms) {
        if (bms != null && !bms.isRecycled()) {
            format = getBitmapConfigToColorFormat(bms);
            width = bms.getWidth();
            height = bms.getHeight();

            // getByteCount() covers the whole bitmap, so a 100x50 ARGB_8888 bitmap fills a
            // 20000-byte array.
            ByteBuffer buffer = ByteBuffer.allocate(bms.getByteCount());
            bms.copyPixelsToBuffer(buffer);
            bytes = buffer.array();
        }
    }

    public AIData(byte[] bytes, int width, int height, AISDKDefine.AIColorFormat format) {
        this.width = width;
        this.height = height;
        this.bytes = bytes;
        this.format = format;
    }

    public boolean isValid() {
        return bytes != null && bytes.length > 0 && width > 0 && height > 0;
    }

    /**
     * Only two configs map to a known format; any other, such as RGB_565, falls through to
     * COL_UNSUPPORTED.
     */
    private AISDKDefine.AIColorFormat getBitmapConfigToColorFormat(Bitmap bms) {
        Bitmap.Config config = bms.getConfig();
        switch (config) {
            case ARGB_8888: {
                // Its bytes lie in memory as R, G, B, A.
                return AISDKDefine.AIColorFormat.COL_RGBA;
            }
            case ALPHA_8: {
                return AISDKDefine.AIColorFormat.COL_GRAY;
            }
        }
        return AISDKDefine.AIColorFormat.COL_UNSUPPORTED;
    }
}
