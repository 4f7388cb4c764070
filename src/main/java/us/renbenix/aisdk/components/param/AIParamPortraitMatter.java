/*
 * Portrait matting settings. Each config method sets both fields together, so the head flag and
 * the size limit always change as a pair.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

/**
 * Portrait matting settings: whole portrait or head only, and the longest edge the model is fed.
 */
public class AIParamPortraitMatter extends AIParamBase {
    public boolean headMatting;
    public int limitModelInputSize;

    public AIParamPortraitMatter() {
        super(AISDKDefine.AILibType.PORTRAIT_MATTER);
    }

    public AIParamPortraitMatter(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }

    public void configPortraitMatting(int limitModelInputSize) {
        this.headMatting = false;
        this.limitModelInputSize = limitModelInputSize;
    }

    public void configHeadMatting(int limitModelInputSize) {
        this.headMatting = true;
        this.limitModelInputSize = limitModelInputSize;
    }

    @Override
    protected void prepareDefault() {
        super.prepareDefault();
        // This runs inside the base constructor, before this class's field initializers would run.
        // The fields have no initializers, so a new instance keeps whole-portrait matting with a
        // 1024 limit.
        configPortraitMatting(1024);
    }
}
