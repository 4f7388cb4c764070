/*
 * Face detection settings that carry only the library type and keep the base defaults.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamFaceDetection extends AIParamBase {

    public AIParamFaceDetection(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
