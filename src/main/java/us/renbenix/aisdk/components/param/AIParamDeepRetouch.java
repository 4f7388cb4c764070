/*
 * Settings for DEEP_RETOUCH. Each config method picks one action code and sets only the fields
 * that action uses, leaving the others as they were. Codes are 0 blemish heal, 1 granule heal, 2
 * gray neutral, 3 double curve, 4 face equalize, 5 remove wrinkle, 6 remove RCW. After
 * configGrayNeutral(3, 3, 0.5f), a call to configFaceEqualize(0.8f) keeps colBlocks and rowBlocks
 * at 3.
 */
package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.AISDKDefine;

public class AIParamDeepRetouch extends AIParamBase {
    public int configAction;
    public int colBlocks;
    public int rowBlocks;
    public float strength;
    public RetouchWrinkleType wrinkle;

    public AIParamDeepRetouch() {
        super(AISDKDefine.AILibType.DEEP_RETOUCH);
    }

    public AIParamDeepRetouch(AISDKDefine.AILibType subClassLib) {
        super(subClassLib);
    }

    public void configGranuleHeal(int cBlocks, int rBlocks) {
        setConfigAction(1);
        this.colBlocks = cBlocks;
        this.rowBlocks = rBlocks;
    }

    public void configBlemishHeal(int cBlocks, int rBlocks) {
        setConfigAction(0);
        this.colBlocks = cBlocks;
        this.rowBlocks = rBlocks;
    }

    public void configGrayNeutral(int cBlocks, int rBlocks, float strength) {
        setConfigAction(2);
        this.colBlocks = cBlocks;
        this.rowBlocks = rBlocks;
        this.strength = strength;
    }

    public void configDoubleCurve(int cBlocks, int rBlocks, float strength) {
        setConfigAction(3);
        this.colBlocks = cBlocks;
        this.rowBlocks = rBlocks;
        this.strength = strength;
    }

    /**
     * Leaves colBlocks and rowBlocks from the defaults or from an earlier config call.
     */
    public void configRemoveWrinkle(RetouchWrinkleType type, float strength) {
        setConfigAction(5);
        this.strength = strength;
        this.wrinkle = type;
    }

    public void configFaceEqualize(float strength) {
        setConfigAction(4);
        this.strength = strength;
    }

    public void configRemoveRCW(int cBlocks, int rBlocks, float strength) {
        setConfigAction(6);
        this.colBlocks = cBlocks;
        this.rowBlocks = rBlocks;
        this.strength = strength;
    }

    /**
     * The defaults match configBlemishHeal(2, 2) with strength 1.0 and wrinkle type WRINKLE_TTW.
     */
    @Override
    protected void prepareDefault() {
        super.prepareDefault();

        configAction = 0;
        colBlocks = 2;
        rowBlocks = 2;
        strength = 1.0f;
        wrinkle = RetouchWrinkleType.WRINKLE_TTW;
    }

    /**
     * Returning false lets AIParam.isValid() accept a request with an empty model list.
     */
    @Override
    public boolean requireModels() {
        return false;
    }

    private void setConfigAction(int configAction) {
        this.configAction = configAction;
    }

    /**
     * Each type carries an explicit code from 0 to 5 in declaration order, so WRINKLE_TTW reports
     * 1.
     */
    public enum RetouchWrinkleType {
        WRINKLE_JW(0),
        WRINKLE_TTW(1),
        WRINKLE_FLW(2),
        WRINKLE_YZW(3),
        WRINKLE_HYQ(4),
        WRINKLE_SXB(5);

        private int value = 0;

        private RetouchWrinkleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
