/*
 * Settings for the CARTOON_SR library: a network input size and a flag for four-times scaling.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamCartoonSR extends AIParamBase {
    public int netSize;
    public boolean useFourTimesSR;

    public AIParamCartoonSR() {
        super(AISDKDefine.AILibType.CARTOON_SR);
    }

    public AIParamCartoonSR(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }

    /**
     * Calls super first so the base defaults are set before these two are set.
     */
    @Override
    protected void prepareDefault() {
        super.prepareDefault();
        netSize = 256;
        useFourTimesSR = false;
    }
}
