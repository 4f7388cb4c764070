/*
 * Settings for MAKE_FRAME, filled by one of two config groups. configMoments stores the next frame
 * with a list of moment values, and configNormal stores it with a frame count and a flag. The
 * short overloads pass enableGPU true and netSize 224. Each group leaves the other group's fields
 * untouched.
 */
package us.renbenix.aisdk.components.param;

import java.util.ArrayList;

import us.renbenix.aisdk.AISDKDefine;
import us.renbenix.aisdk.components.data.AIImage;

public class AIParamMakeFrame extends AIParamBase {
    public int numberOfFramesMade;
    public AIImage nextFrame;
    public boolean enableGPU;
    public int netSize;
    public ArrayList<Float> moments;
    public boolean useInfinityMaker;

    public AIParamMakeFrame() {
        super(AISDKDefine.AILibType.MAKE_FRAME);
    }

    public AIParamMakeFrame(AISDKDefine.AILibType libType) {
        super(libType);
    }

    public void configMoments(AIImage image, ArrayList<Float> moments) {
        configMoments(image, moments, true, 224);
    }

    public void configMoments(AIImage nextFrame, ArrayList<Float> moments, boolean enableGPU, int netSize) {
        this.nextFrame = nextFrame;
        // The caller's list is kept by reference, so later changes to it show here.
        this.moments = moments;
        this.enableGPU = enableGPU;
        this.netSize = netSize;
    }

    public void configNormal(AIImage nextFrame, int numberOfFramesMade, boolean useInfinityMaker) {
        configNormal(nextFrame, true, 224, numberOfFramesMade, useInfinityMaker);
    }

    public void configNormal(AIImage nextFrame, boolean enableGPU, int netSize, int numberOfFramesMade, boolean useInfinityMaker) {
        this.nextFrame = nextFrame;
        this.enableGPU = enableGPU;
        this.netSize = netSize;
        this.numberOfFramesMade = numberOfFramesMade;
        this.useInfinityMaker = useInfinityMaker;
    }

    @Override
    public boolean isValid() {
        boolean ret = false;
        if (super.isValid()) {
            // netSize must be a multiple of 32: the default 224 (7x32) passes, while 250 fails
            // even with a valid next frame.
            ret = (nextFrame != null && nextFrame.isValid() && (netSize % 32 == 0));
        }
        return ret;
    }

    @Override
    protected void prepareDefault() {
        super.prepareDefault();

        enableGPU = true;
        numberOfFramesMade = 1;
        netSize = 224;
        useInfinityMaker = false;
    }

    /**
     * Returning false lets AIParam.isValid() accept a request with an empty model list.
     */
    @Override
    public boolean requireModels() {
        return false;
    }
}
