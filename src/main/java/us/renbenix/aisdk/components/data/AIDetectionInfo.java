package us.renbenix.aisdk.components.data;

/**
 * A detected region, as AIToolDemo.blendDetection takes it. Nothing in the project reads its
 * members.
 */
public class AIDetectionInfo {
}
