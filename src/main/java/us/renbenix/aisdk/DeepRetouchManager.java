/*
 * Wraps a native retouch library in static methods that share one lazily created singleton. init
 * must run first: it creates the instance, which starts the native side, then it sets a document
 * path, stores the context and configures a key and user code read from AIClient. Every other
 * entry point checks the singleton and, when it is missing, does nothing, returns false or reports
 * an OTHER error. getEffect copies each requested model to a file path, then hands the parameters,
 * paths and callback to native code.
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
class DeepRetouchManager {

    /**
     * The singleton behind every static method; null means init has not run or release has cleared
     * it.
     */
    private static DeepRetouchManager manager;
    private Context sdkContext;
    private AICallBack cback;
    private Boolean enablePerformace = false;

    static {
        // Runs when the class initialises, so the native methods are bound before any call reaches
        // them.
        System.loadLibrary("AIDeepRetouch");
    }

    private DeepRetouchManager() {
        nInit();
    }

    public static void init(Context context) {
        // Native init and the document path happen only on the first call. Later calls keep the
        // instance, swap the context and configure the key again.
        if (manager == null) {
            manager = new DeepRetouchManager();
            nSetupDocumentPath("sdcard/test/AISDK/CoreAI");
        }
        manager.sdkContext = context;
        AIClient client = new AIClient();
        // Must follow the context assignment, because configKey reads the package name through
        // manager.sdkContext.
        configKey(client.readKey(), client.readUserCode());
    }

    public static void release() {
        if (checkManager()) {
            // The field is cleared before nRelease, so later calls take the not-initialised path
            // until init runs again.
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
     * Adapts the callback form. The anonymous callback writes success or failure into
     * effectResult, which is returned as soon as getEffect returns. Fields are filled only if a
     * callback fires before then, as the synchronous not-initialised and missing-model failures
     * do.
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
        // Has no manager check, so init must have run first.
        manager.enablePerformace = performace;
    }

    public static void cancel(AISDKDefine.AILibType module, AICallBack cback) {
        if (!checkManager()) {
            cback.onFailed(new AIError(AIError.ErrorCode.OTHER, "DeepRetouchManager not init"));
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
        // Removes one build suffix before the native key check: "app.demo.debug" becomes
        // "app.demo". The debug branch wins when both words appear. A name that contains "debug"
        // but not ".debug" stays unchanged.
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
            cback.onFailed(new AIError(AIError.ErrorCode.OTHER, "DeepRetouchManager not init"));
            return;
        }
        ArrayList<String> modelPaths = new ArrayList<String>();
        if (!param.models.isEmpty()) {
            AIToolDemo toolDemo = new AIToolDemo();
            for (int i = 0; i < param.models.size(); i++) {
                String model = param.models.get(i);
                // Model names are copied in request order. The first null path ends the call with
                // a MODEL error, so native code never gets a partial list. An empty models list
                // passes an empty path list.
                String modelPath = toolDemo.copyModelTo(manager.sdkContext, model);
                if (modelPath == null) {
                    cback.onFailed(
                            new AIError(AIError.ErrorCode.MODEL, "model file not found:" + model));
                    return;
                }
                modelPaths.add(modelPath);
            }
        }
        // The callback is kept on the instance and also passed directly to native code.
        manager.cback = cback;
        nGetEffect(param, modelPaths, immediatelyFreeImage, cback);
    }
}
