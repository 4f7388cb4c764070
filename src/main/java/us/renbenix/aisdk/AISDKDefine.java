/*
 * Groups the enums that pair each constant with a fixed integer code: library types, color
 * formats, scale modes, head-clock positions, landmark formats and image orientations. Each enum
 * stores its code in a field that getValue returns. Only the orientation enum has logic, which
 * maps the EXIF orientation tag onto its constants.
 */
package us.renbenix.aisdk;

import android.media.ExifInterface;

public class AISDKDefine {

    /**
     * Codes run from 0 to 18 and then jump to 20. REAL_WEAKSR has ordinal 19 but value 20, so use
     * getValue rather than ordinal.
     */
    public enum AILibType {
        UNKNOWN(0),
        MASKING(1),
        DETECTION(2),
        ENTITY_RECOGNIZE(3),
        STYLIZER(4),
        MONO_DEPTH(5),
        SKY_SEGMENTATION(6),
        FACE_DETECT(7),
        FACE_RESTORATION(8),
        IMAGE_RESTORATION(9),
        RESTORATION(10),
        INPAINT(11),
        DEEP_RETOUCH(12),
        MOTION_BLUR(13),
        MAKE_FRAME(14),
        SALIENT_MATTER(15),
        CARTOON_SR(16),
        PRIMARY_COLOR_WHEELS(17),
        PORTRAIT_MATTER(18),
        REAL_WEAKSR(20);

        private int value;

        private AILibType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes are not contiguous: unsupported is -1, the RGB-family formats take 0 to 5, and the YUV
     * formats start at 11.
     */
    public enum AIColorFormat {
        COL_UNSUPPORTED(-1),
        COL_ARGB(0),
        COL_RGB(1),
        COL_BGR(2),
        COL_GRAY(3),
        COL_RGBA(4),
        COL_BGRA(5),
        COL_YUVNV21(11),
        COL_YUVNV12(12),
        COL_YUV420(13);

        private int value;

        private AIColorFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes start at 1, so each value is its ordinal plus one.
     */
    public enum AIScaleMode {
        LETTERBOX(1),
        UNIFORMED(2),
        FORCE(3);

        private int value;

        private AIScaleMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * HEAD_NONE is -1, and the four clock positions take 0 to 3 in the order 12, 3, 6, 9.
     */
    public enum AIImageHeadClock {
        HEAD_NONE(-1),
        HEAD_12_O_CLOCK(0),
        HEAD_3_O_CLOCK(1),
        HEAD_6_O_CLOCK(2),
        HEAD_9_O_CLOCK(3);

        private int value;

        private AIImageHeadClock(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum AIPreciseLandsFormat {

        FACEPP_106(0),
        CAMERA360_98(1);

        private int value;

        private AIPreciseLandsFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values 1 to 8 follow declaration order, one more than each ordinal.
     */
    public enum AIImageOrientation {

        UP(1),
        DOWN(2), // 180
        LEFT(3), // -90
        RIGHT(4), // 90
        UP_MIRRORED(5),
        DOWN_MIRRORED(6),
        LEFT_MIRRORED(7),
        RIGHT_MIRRORED(8);

        private int value;

        private AIImageOrientation(int value) {
            this.value = value;
        }

        /**
         * Reads the EXIF orientation tag, with undefined as the default when it is absent.
         * Undefined, normal and any value not listed all give UP. exif must be non-null.
         */
        public static AIImageOrientation getOrientationFrom(ExifInterface exif) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    return UP;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return DOWN;
                // A 270-degree rotation is the same turn as the -90 noted on LEFT.
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return LEFT;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return RIGHT;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    return UP_MIRRORED;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return DOWN_MIRRORED;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return LEFT_MIRRORED;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return RIGHT_MIRRORED;
                default:
                    return UP;
            }
        }

        public int getValue() {
            return this.value;
        }
    }
}
