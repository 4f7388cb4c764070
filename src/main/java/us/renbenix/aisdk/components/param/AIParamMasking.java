/*
 * Masking settings that carry only the library type and keep the base defaults.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamMasking extends AIParamBase {

    public AIParamMasking(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
