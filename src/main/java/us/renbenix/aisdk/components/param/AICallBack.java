package us.renbenix.aisdk.components.param;

import us.renbenix.aisdk.components.data.AIError;

/**
 * How an ability reports a run: progress, then success, failure or cancellation.
 */
public interface AICallBack<T> {
    void onProgressChanged(float progress);

    void onSucceed(T result);

    void onFailed(AIError error);

    void onCanceled(boolean canceled);
}
