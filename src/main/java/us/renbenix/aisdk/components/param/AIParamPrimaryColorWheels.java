/*
 * Primary color wheel settings that carry only the library type and keep the base defaults.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamPrimaryColorWheels extends AIParamBase {

    public AIParamPrimaryColorWheels(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
