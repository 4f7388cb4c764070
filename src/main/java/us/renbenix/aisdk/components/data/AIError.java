package us.renbenix.aisdk.components.data;

/**
 * An ability's failure: a code and a readable description.
 */
public class AIError {
    public ErrorCode code;
    public String desc;

    public AIError(ErrorCode code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public enum ErrorCode {
        OTHER,
        MODEL
    }
}
