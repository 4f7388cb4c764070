package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

/**
 * The settings common to every ability. The constructor runs prepareDefault(), so a subclass's
 * defaults are in place as soon as it is built.
 */
public class AIParamBase {
    public AISDKDefine.AILibType libType;

    public AIParamBase(AISDKDefine.AILibType libType) {
        this.libType = libType;
        prepareDefault();
    }

    public boolean isValid() {
        return true;
    }

    protected void prepareDefault() {
    }

    /**
     * An ability needs its model files unless its settings say otherwise.
     */
    public boolean requireModels() {
        return true;
    }
}
