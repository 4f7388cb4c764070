/*
 * Settings for this super-resolution ability that carry only the library type, with base defaults.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamRealWeakSR extends AIParamBase {

    public AIParamRealWeakSR(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
