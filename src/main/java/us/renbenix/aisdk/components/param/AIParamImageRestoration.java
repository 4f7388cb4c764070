/*
 * Image restoration settings that add nothing beyond the base's library type and defaults.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamImageRestoration extends AIParamBase {

    public AIParamImageRestoration(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
