/*
 * Exposes a native portrait matting library through static methods that share one lazily built
 * singleton. init has to come first: it creates the instance, which triggers native init, then it
 * sets the document path, keeps the context and sends AIClient's key and user code with the
 * package name for configuration. Other entry points test for the singleton and, without it, skip
 * the work, return false or fail the callback with an OTHER error. getEffect turns model names
 * into copied file paths before native processing starts.
 */
package us.renbenix.aisdk;

import android.content.Context;

import java.util.ArrayList;

import us.renbenix.aiclient.AIClient;
import us.renbenix.aisdk.components.data.AIEffectResult;
import us.renbenix.aisdk.components.data.AIError;
import us.renbenix.aisdk.components.data.AIImage;
import us.renbenix.aisdk.components.data.AIProcessResult;
import us.renbenix.aisdk.components.data.AIResult;
import us.renbenix.aisdk.components.param.AICallBack;
import us.renbenix.aisdk.components.param.AIParam;
import us.renbenix.aisdk.tools.AIToolDemo;

@SuppressWarnings("unused")
class PortraitMattersManager {

    /**
     * Shared instance for all static methods; null before init and again after release.
     */
    private static PortraitMattersManager manager;
    private Context sdkContext;
    private AICallBack cback;
    private Boolean enablePerformace = false;

    static {
        // Loaded once when the class initialises, before any native method can be called.
        System.loadLibrary("AIPortraitMatters");
    }

    private PortraitMattersManager() {
        nInit();
    }

    public static void init(Context context) {
        // Only the first init creates the instance and sets the document path. Repeat calls
        // replace the stored context and reconfigure the key.
        if (manager == null) {
            manager = new PortraitMattersManager();
            nSetupDocumentPath("sdcard/test/AISDK/CoreAI");
        }
        manager.sdkContext = context;
        AIClient client = new AIClient();
        // Depends on sdkContext being set just above, since configKey takes the package name from
        // it.
        configKey(client.readKey(), client.readUserCode());
    }

    public static void release() {
        if (checkManager()) {
            // Cleared ahead of nRelease, so any later call sees no manager until init runs again.
            manager = null;
            nRelease();
        }
    }

    public static void getEffect(final AIParam param, AICallBack cback) {
        getEffect(param, true, cback);
    }

    public static AIEffectResult getEffect(final AIParam param) {
        return getEffect(param, true);
    }

    /**
     * Synchronous-style wrapper: the callback copies a result or an error into effectResult, and
     * that object is returned once getEffect returns. It holds data only if native code or an
     * early failure called back before that point.
     */
    public static AIEffectResult getEffect(final AIParam param, boolean immediatelyFreeImage) {
        final AIEffectResult effectResult = new AIEffectResult();
        getEffect(param, immediatelyFreeImage, new AICallBack<AIResult>() {
            @Override
            public void onProgressChanged(float progress) {
            }

            @Override
            public void onSucceed(AIResult result) {
                effectResult.result = result;
            }

            @Override
            public void onFailed(AIError error) {
                effectResult.error = error;
            }

            @Override
            public void onCanceled(boolean canceled) {
            }
        });
        return effectResult;
    }

    public static void enableDebugInfo(boolean enable) {
        enableDebugInfo(enable, false);
    }

    public static void enableDebugInfo(boolean enable, boolean printOnLocal) {
        if (checkManager()) {
            nEnableDebugInfo(enable, printOnLocal);
        }
    }

    public static void openPerformaceDetection(Boolean performace) {
        // Reads manager without a check, so it needs a prior init.
        manager.enablePerformace = performace;
    }

    public static void cancel(AISDKDefine.AILibType module, AICallBack cback) {
        if (!checkManager()) {
            cback.onFailed(new AIError(AIError.ErrorCode.OTHER, "PortraitMattersManager not init"));
            return;
        }
        manager.cback = cback;
        nCancel(module, cback);
    }

    public static void clear(AISDKDefine.AILibType module) {
         if (checkManager()) {
             nClear(module);
         }
    }

    public static boolean isAvailable(AISDKDefine.AILibType module) {
        if (!checkManager()) {
            return false;
        }
        return nIsAvailable(module);
    }

    private static boolean checkManager() {
        return manager != null;
    }

    private static boolean configKey(String key, String userCode) {
        if (!checkManager()) {
            return false;
        }
        // Strips ".debug" or ".release" from the package name, testing debug first. For example
        // "app.demo.release" becomes "app.demo". A name that contains the word without the leading
        // dot keeps it.
        String packageName = manager.sdkContext.getApplicationContext().getPackageName();
        if (packageName.contains("debug")) {
            packageName = packageName.replace(".debug", "");
        } else if (packageName.contains("release")) {
            packageName = packageName.replace(".release", "");
        }
        return nConfigKey(key, userCode, packageName);
    }


    private static native void nInit();

    private static native void nRelease();

    private static native void nSetupDocumentPath(String path);

    private static native void nClear(AISDKDefine.AILibType module);

    private static native boolean nConfigKey(String key, String userCode, String packageName);

    private static native boolean nIsAvailable(AISDKDefine.AILibType module);

    private static native void nEnableDebugInfo(boolean enable, boolean printOnLocal);

    private static native void nGetEffect(
            AIParam param, ArrayList<String> modelPaths, boolean immediatelyFreeImage,
            AICallBack cback);

    private static native void nCancel(AISDKDefine.AILibType module, AICallBack cback);

    static native AIProcessResult preProcess(AIImage src,  AISDKDefine.AILibType module);

    public static void getEffect(
            final AIParam param, boolean immediatelyFreeImage, AICallBack cback) {
        if (!checkManager()) {
            cback.onFailed(new AIError(AIError.ErrorCode.OTHER, "PortraitMattersManager not init"));
            return;
        }
        ArrayList<String> modelPaths = new ArrayList<String>();
        if (!param.models.isEmpty()) {
            AIToolDemo toolDemo = new AIToolDemo();
            for (int i = 0; i < param.models.size(); i++) {
                String model = param.models.get(i);
                // Copies each model in order. A null path stops everything with a MODEL error
                // naming that model, so nGetEffect never runs with missing models. param.models
                // must be non-null.
                String modelPath = toolDemo.copyModelTo(manager.sdkContext, model);
                if (modelPath == null) {
                    cback.onFailed(
                            new AIError(AIError.ErrorCode.MODEL, "model file not found:" + model));
                    return;
                }
                modelPaths.add(modelPath);
            }
        }
        // The callback is stored on the instance and also handed straight to native code.
        manager.cback = cback;
        nGetEffect(param, modelPaths, immediatelyFreeImage, cback);
    }
}
