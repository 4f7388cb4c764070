/*
 * Stylizer settings that carry only the library type and keep every base default.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamStylizer extends AIParamBase {

    public AIParamStylizer(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }
}
