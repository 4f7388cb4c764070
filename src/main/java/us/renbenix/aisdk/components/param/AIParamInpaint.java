/*
 * Settings for INPAINT: a mask image plus size limits and blending options. Validity adds the mask
 * check to the base check.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;
import us.renbenix.aisdk.components.data.AIImage;

public class AIParamInpaint extends AIParamBase {

    public AIImage imageMask;
    public int maxEdgeLength;
    public int roundWH;
    public boolean blendSoftly;
    public int blendRadius;
    public boolean colorMatch;

    public AIParamInpaint() {
        super(AISDKDefine.AILibType.INPAINT);
    }

    public AIParamInpaint(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }

    /**
     * The mask must be a valid single-channel COL_GRAY image, as AIData(Bitmap) reports an
     * ALPHA_8 bitmap.
     */
    @Override
    public boolean isValid() {
        boolean ret = false;
        if (super.isValid()) {
            ret = (imageMask != null && imageMask.isValid() && imageMask.format() == AISDKDefine.AIColorFormat.COL_GRAY);
        }
        return ret;
    }

    /**
     * Calls super first, then sets the defaults: longest edge 1024, sizes rounded to 32, soft
     * blending with radius 4, and color matching on.
     */
    @Override
    protected void prepareDefault() {
        super.prepareDefault();
        maxEdgeLength = 1024;
        roundWH = 32;
        blendSoftly = true;
        blendRadius = 4;
        colorMatch = true;
    }
}
