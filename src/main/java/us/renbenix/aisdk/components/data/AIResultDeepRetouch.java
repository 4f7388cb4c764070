package us.renbenix.aisdk.components.data;

/**
 * A deep retouch run's result, with the RCW mask it produced.
 */
public class AIResultDeepRetouch extends AIEffectResult {
    public AIImage maskRCW;
}
