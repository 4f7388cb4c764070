package us.renbenix.aisdk.components.data;

/**
 * The image that preprocessing hands back for the ability to run on.
 */
public class AIProcessResult {
    public AIImage image;

    public AIProcessResult(AIImage image) {
        this.image = image;
    }
}
