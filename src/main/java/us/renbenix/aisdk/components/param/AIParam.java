/*
 * Bundles one processing request: the input image, the library type, a list of model names, and a
 * settings object chosen from the library type. The constructor stores the image and type, then
 * prepareDefault() picks the matching AIParam subclass, or AIParamBase for any other type, so
 * subParam is set once construction ends. isValid() then chains the checks: image first, then the
 * settings, then the model list when the settings require models.
 */
package us.renbenix.aisdk.components.param;

import java.util.ArrayList;

import us.renbenix.aisdk.AISDKDefine;
import us.renbenix.aisdk.components.data.AIImage;

public class AIParam {

    public AIImage image;
    public AIParamBase subParam;
    public AISDKDefine.AILibType libType;
    /**
     * Starts empty; callers add entries before isValid() when the settings object requires models.
     */
    public ArrayList<String> models;

    /**
     * lib must not be null, because prepareDefault() switches on it and switching on a null enum
     * throws NullPointerException.
     */
    public AIParam(AISDKDefine.AILibType lib, AIImage imgIn) {
        image = null;
        subParam = null;
        libType = AISDKDefine.AILibType.UNKNOWN;
        models = new ArrayList<>();
        this.image = imgIn;
        this.libType = lib;
        prepareDefault();
    }

    public boolean isValid() {
        boolean valid = false;

        if (image != null && image.isValid()) {
            valid = true;
        }
        if (valid) {
            if (subParam != null) {
                valid = subParam.isValid();
                if (valid) {
                    // The model list counts only when the settings ask for it: DEEP_RETOUCH and
                    // MAKE_FRAME return false from requireModels(), so an empty list still passes
                    // for them.
                    if (subParam.requireModels()) {
                        valid = (!models.isEmpty());
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Each case passes the same libType on to its subclass constructor, so the settings object
     * reports the request's type.
     */
    private void prepareDefault() {
        switch (libType) {
            case FACE_DETECT:
                subParam = new AIParamFaceDetection(libType);
                break;
            case IMAGE_RESTORATION:
                subParam = new AIParamImageRestoration(libType);
                break;
            case RESTORATION:
                subParam = new AIParamRestoration(libType);
                break;
            case STYLIZER:
                subParam = new AIParamStylizer(libType);
                break;
            case MASKING:
                subParam = new AIParamMasking(libType);
                break;
            case MAKE_FRAME:
                subParam = new AIParamMakeFrame(libType);
                break;
            case MOTION_BLUR:
                subParam = new AIParamMotionBlur(libType);
                break;
            case DEEP_RETOUCH:
                subParam = new AIParamDeepRetouch(libType);
                break;
            case INPAINT:
                subParam = new AIParamInpaint(libType);
                break;
            case CARTOON_SR:
                subParam = new AIParamCartoonSR(libType);
                break;
            case SALIENT_MATTER:
                subParam = new AIParamSalientMatter(libType);
                break;
            case PORTRAIT_MATTER:
                subParam = new AIParamPortraitMatter(libType);
                break;
            case PRIMARY_COLOR_WHEELS:
                subParam = new AIParamPrimaryColorWheels(libType);
                break;
            case REAL_WEAKSR:
                subParam = new AIParamRealWeakSR(libType);
                break;
            default:
                subParam = new AIParamBase(libType);
        }
    }
}
