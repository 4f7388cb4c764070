/*
 * Holds one detected face: two corner points, a confidence, head pose angles, an id, age and
 * gender flag, plus four point lists that the append methods fill after construction. The
 * constructor starts every list empty, and each append keeps the order of its calls. getRect()
 * builds a fresh rectangle from the two corners each time it is called.
 */
package us.renbenix.aisdk.components.data;

import java.util.ArrayList;

import us.renbenix.aisdk.AISDKDefine;

public class AIFaceDetectionInfo {
    /**
     * No code here assigns this field; getRect() derives the box from leftTop and rightBottom
     * instead.
     */
    public AIRect rect;

    public AIPoint leftTop;
    public AIPoint rightBottom;

    public float confidence;

    public float posePitch;
    public float poseYAW;
    public float poseRoll;

    public int faceId;
    public int age;
    public boolean isMen;
    public AISDKDefine.AIPreciseLandsFormat landsFormat = AISDKDefine.AIPreciseLandsFormat.FACEPP_106;

    public ArrayList<AIPoint> basicAIPoints;
    public ArrayList<AIPoint> basicRestorePoints;
    public ArrayList<AIPoint> basicAlignPoints;

    public ArrayList<AIPoint> precisePoints;

    /**
     * Pose arguments come in yaw, pitch, roll order, which differs from the field order.
     */
    public AIFaceDetectionInfo(AIPoint topLeft, AIPoint bottomRight, float confidence, float yaw, float pitch, float roll, int faceId, int age, boolean isMen, AISDKDefine.AIPreciseLandsFormat landsFormat) {
        leftTop = topLeft;
        rightBottom = bottomRight;
        this.confidence = confidence;
        posePitch = pitch;
        poseYAW = yaw;
        poseRoll = roll;
        this.faceId = faceId;
        this.age = age;
        this.isMen = isMen;
        this.landsFormat = landsFormat;

        basicAIPoints = new ArrayList<>();
        basicRestorePoints = new ArrayList<>();
        basicAlignPoints = new ArrayList<>();

        precisePoints = new ArrayList<>();
    }

    public void appendBasicAIPoint(AIPoint pp) {
        basicAIPoints.add(pp);
    }

    public void appendBasicAlignPoint(AIPoint pp) {
        basicAlignPoints.add(pp);
    }

    public void appendBasicRestorePoints(AIPoint pp) {
        basicRestorePoints.add(pp);
    }

    public void appendPrecisePoint(AIPoint pp) {
        precisePoints.add(pp);
    }

    /**
     * Maps the corners to AIRect(left, bottom, right, top): leftTop (10,20) and rightBottom
     * (110,220) give width 100 and height 200, with y growing downward.
     */
    public AIRect getRect() {
        return new AIRect(leftTop.x, rightBottom.y, rightBottom.x, leftTop.y);
    }
}
