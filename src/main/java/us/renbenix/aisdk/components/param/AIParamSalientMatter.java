/*
 * Salient matting settings that carry only the library type and keep the base defaults.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamSalientMatter extends AIParamBase {

    public AIParamSalientMatter(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
