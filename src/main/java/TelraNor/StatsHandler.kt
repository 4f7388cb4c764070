/*
 * Handles calls from the "pg_stats" Flutter method channel by setting up analytics,
 * crash-reporting, payment and ad SDKs and then forwarding events to them. An "initReportSdk" call
 * runs the five SDK initializers once, guarded by the initialized flag, and "growingStat" and
 * "bigDataStat" answer false until that has happened. The handler shares a context, read for the
 * package's CHANNEL meta-data, and an activity that the plugin swaps in and out through
 * setActivity and that the Unity setup needs. The OAID is fetched asynchronously, and that branch
 * replies from its callback instead of directly.
 */
package TelraNor

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.instance.AppHolder
import bigdata.BigDataSdk
import com.growingio.android.sdk.collection.AbstractGrowingIO
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog
import org.json.JSONObject
import unity.embed.UnityViewManager
import us.renbenix.bigdata.config.BDConfig
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * The activity may start as null and is supplied later through setActivity, so code that needs it
 * depends on the plugin having attached one.
 */
class StatsHandler internal constructor(private var context: Context?, private var activity: Activity?) : MethodChannel.MethodCallHandler {

    /**
     * Becomes true only after every initializer in "initReportSdk" has returned, and it gates both
     * stat calls.
     */
    private var initialized = false;

    private fun initGrowingIO() {
        AppLog.log("初始化GIO")
        GrowingIO.startWithConfiguration(AppHolder.getInstance()?.getApplication(),
                Configuration().trackAllFragments()
                        .setFlushInterval(10000)
                        .setDebugMode(false)
                        .setChannel(getChannel())
                        .setReadClipBoardEnable(false))
        val abstractGrowingIO = AbstractGrowingIO.getInstance()
        // The org.json parser accepts '=' as the key separator and unquoted values, so an ABI of
        // "arm64-v8a" yields {"flutter_value":"arm64-v8a"}.
        val attributes = JSONObject("{flutter_value=" + getCpuAbi() + "}")
        abstractGrowingIO.track("platform", attributes)
    }

    private fun initUnityAds() {
        // Needs an attached activity, because the !! throws if "initReportSdk" arrives while
        // activity is null.
        UnityViewManager.initialize(activity!!, object : UnityViewManager.ReadyCallback {
            override fun onReady() {
                AppLog.log("==================Unity Ready==================")
                UnityViewManager.pause()
            }
        })
    }

    private fun initWeChatPay() {
        AppLog.log("初始化WXPay")
        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID").registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * Flattens the attributes into "key=value" pairs joined by commas, so {a=1, b=2} becomes
     * "a=1,b=2" in HashMap iteration order. Null or empty attributes send an empty string.
     */
    private fun reportEvent(event: String?, attributes: HashMap<String?, String?>?) {
        val builder = StringBuilder()
        if (attributes != null) {
            for ((key, value) in attributes) {
                builder.append(key).append("=").append(value).append(",")
            }
        }
        var string = builder.toString()
        // drop the trailing comma
        if (string.isNotEmpty()) {
            string = string.substring(0, string.length - 1)
        }
        BigDataSdk.track(event, string)
    }

    private fun initBugly() {
        AppLog.log("初始化Bugly")
        val pm = context!!.packageManager
        val pi = pm.getPackageInfo(context!!.packageName, 0)
        // GET_META_DATA is needed to fill metaData, and the manifest must declare meta-data here,
        // or metaData is null and the CHANNEL lookup throws.
        val appInfo = pm.getApplicationInfo(context!!.packageName, PackageManager.GET_META_DATA)
        val userStrategy = CrashReport.UserStrategy(context?.applicationContext)
        userStrategy.setAppChannel(appInfo.metaData.getString("CHANNEL"))
        userStrategy.setAppVersion(pi.versionCode.toString())
        CrashReport.initCrashReport(context?.applicationContext, "YOUR_BUGLY_APP_ID", false, userStrategy)
    }

    private fun initBigData() {
        AppLog.log("初始化BigData")
        val pm = context!!.packageManager
        val appInfo = pm.getApplicationInfo(context!!.packageName, PackageManager.GET_META_DATA)
        // The config is built before init, and init runs before start.
        val builder = BDConfig.Builder(AppHolder.getInstance()?.getApplication())
                .setDebug(false)
                .setChannel(appInfo.metaData.getString("CHANNEL"))
        val config = builder.build()
        BigDataSdk.init(config)
        BigDataSdk.start()
    }

    /**
     * Returns the CHANNEL meta-data value, or null when the context, the application info, the
     * meta-data bundle or the key is missing.
     */
    private fun getChannel(): String? {
        val pm = context?.packageManager
        pm?.getPackageInfo(context!!.packageName, 0)
        val app: ApplicationInfo? = pm?.getApplicationInfo(context!!.packageName, PackageManager.GET_META_DATA)
        if (context != null && app != null) {
            try {
                return app.metaData?.getString("CHANNEL")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Called by the plugin with the new activity on attach and with null on detach.
     */
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Runs a getprop subprocess and returns the first line it prints, such as "arm64-v8a". Any
     * exception gives "unknown".
     */
    fun getCpuAbi(): String {
        var abi: String
        try {
            val p = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            val ins = p.inputStream
            val reader = BufferedReader(
                    InputStreamReader(ins))
            // When getprop prints nothing, readLine gives null. Kotlin's null check on the
            // non-null abi throws, and the catch turns that into "unknown". The process and its
            // streams are released either way.
            try {
                abi = reader.readLine()
            } finally {
                p.destroy()
            }
        } catch (e: Exception) {
            abi = "unknown"
        }
        return abi
    }

    /**
     * Unknown method names get notImplemented so the Dart caller sees a missing-method error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                // For example, this replies "Android 13" on a device with that release string.
                result.success("Android " + Build.VERSION.RELEASE)
            }
            "initReportSdk" -> {
                // Repeat calls skip all setup but still reply true. If an initializer throws, the
                // flag stays false and the next call runs the whole sequence again.
                if (!initialized) {
                    initBigData()
                    initGrowingIO()
                    initBugly()
                    initWeChatPay()
                    initUnityAds()
                }
                initialized = true
                result.success(true)
            }
            "initOAID" -> {
                // The preferences are looked up before the async request so that the callback can
                // store the OAID in them.
                val sharedPreferences = context?.getSharedPreferences("STATS", Context.MODE_PRIVATE)
                OaidHelper.setDebugMode(false)
                // The reply comes only from the callback: true after the OAID is saved under
                // "OAID", and false from onError.
                OaidHelper.getOaid(context!!, object : OaidHelper.OaidCallback {
                    override fun onSuccess(oaid: String) {
                        Log.e("OAID", oaid)
                        val editor = sharedPreferences?.edit()
                        editor?.putString("OAID", oaid)
                        editor?.apply()
                        result.success(true)
                    }

                    override fun onError() {
                        result.success(false)
                    }
                })
            }
            "reportCrash" -> {
                val error = call.argument<String>("error")
                val stackTrace = call.argument<String>("stackTrace")
                // The error text is passed as the user-data key and the stack trace as its value.
                CrashReport.putUserData(context, error, stackTrace)
                result.success(true)
            }
            "growingStat" -> {
                if (!initialized) {
                    // Before initialization, stat calls reply false instead of touching SDKs that
                    // have not been set up.
                    result.success(false);
                    return;
                }
                val event = call.argument<String>("event")
                val attributes = call.argument<HashMap<String?, String?>?>("attributes")
                // The same attributes go to GrowingIO as a JSON object and to BigDataSdk as the
                // flattened string.
                AbstractGrowingIO.getInstance().track(event, JSONObject(attributes))
                reportEvent(event, attributes)
                result.success(true)
            }
            "bigDataStat" -> {
                if (!initialized) {
                    result.success(false);
                    return;
                }
                val event = call.argument<String>("event")
                val attributes = call.argument<HashMap<String?, String?>?>("attributes")
                reportEvent(event, attributes)
                result.success(true);
            }
            else -> result.notImplemented()
        }
    }
}
