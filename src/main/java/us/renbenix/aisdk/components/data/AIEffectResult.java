package us.renbenix.aisdk.components.data;

/**
 * What one effect run gives: the result on success, the error on failure.
 */
public class AIEffectResult {
    public AIResult result;
    public AIError error;
}
