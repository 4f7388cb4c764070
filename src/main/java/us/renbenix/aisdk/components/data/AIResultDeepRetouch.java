package us.renbenix.aisdk.components.data;

import us.renbenix.aisdk.AISDKDefine;

/**
 * A deep retouch run's result, with the RCW mask it produced.
 */
public class AIResultDeepRetouch extends AIResult {
    public AIImage maskRCW;

    public AIResultDeepRetouch(AIImage image, AISDKDefine.AILibType lib) {
        super(image, lib);
    }
}
