/*
 * Pairs an output image with the library type that made it, plus a flat list of timing values.
 * isValid() checks only that the image is set.
 */
package us.renbenix.aisdk.components.data;

import java.util.ArrayList;

import us.renbenix.aisdk.AISDKDefine;

public class AIResult {
    public AIImage image;
    public AISDKDefine.AILibType lib;

    public ArrayList<Double> executedTimes;

    public AIResult(AIImage image, AISDKDefine.AILibType lib) {
        this.image = null;
        this.lib = AISDKDefine.AILibType.UNKNOWN;

        executedTimes = new ArrayList<>();

        this.image = image;
        this.lib = lib;
    }

    /**
     * Appends ten values in a fixed order, so after one call index 0 is gpu, 8 is total and 9 is
     * jni. Each further call adds another block of ten after the earlier ones.
     */
    public void executed(double gpu, double cpu, double toTensor, double fromTensor, double runModel, double extractData, double reconstructData, double displayData, double total, double jni) {
        executedTimes.add(gpu);
        executedTimes.add(cpu);
        executedTimes.add(toTensor);
        executedTimes.add(fromTensor);
        executedTimes.add(runModel);
        executedTimes.add(extractData);
        executedTimes.add(reconstructData);
        executedTimes.add(displayData);
        executedTimes.add(total);
        executedTimes.add(jni);
    }

    public boolean isValid() {
        return image != null;
    }
}
