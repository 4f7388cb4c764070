/*
 * Motion blur settings that carry just the library type and inherit every default.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamMotionBlur extends AIParamBase {

    public AIParamMotionBlur(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
