/*
 * Restoration settings that carry only the library type and keep the base defaults.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamRestoration extends AIParamBase {

    public AIParamRestoration(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
