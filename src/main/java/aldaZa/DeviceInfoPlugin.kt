/*
 * Answers Flutter method-channel calls from Dart with device, network, app and install-attribution
 * values, and opens a few system screens for the app. The constructor looks up this package's
 * PackageInfo and ApplicationInfo once. getChannel reads a manifest meta-data value from the
 * cached ApplicationInfo, and getTrackId uses that value to decide whether to query a store
 * content provider. onMethodCall picks a branch by method name, runs the matching helper and
 * replies through result.success, or through notImplemented for unknown names. The context may be
 * null: some branches fall back to a default reply and others use !! on it, while the activity is
 * used only for the cutout height and can be replaced through setActivity.
 */
package aldaZa

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.reflect.Method
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject
import us.renbenix.bigdata.utils.BDLocalUtils

// 定義一個 DeviceInfoPlugin 類，實現 MethodChannel.MethodCallHandler 介面
class DeviceInfoPlugin(private var context: Context?, private var activity: Activity?) :
    MethodChannel.MethodCallHandler {
    /**
     * Content provider queried by getTrackId, which passes the package name as the only selection
     * argument and leaves projection, selection and sort order null.
     */
    private val appGalleryUri = "content://com.huawei.appmarket.commondata/item/5"
    // 用於接收解析出來的enterAppGalleryTime
    private val enterTimeColumn = 1

    // 用於接收解析出來的installTime
    private val installTimeColumn = 2

    // 用於接收解析出來的downloadTime
    private val downloadTimeColumn = 3

    // 用於接收解析出來的trackId
    private val trackIdColumn = 4
    /**
     * Log tag used only by the package-name log line in getTrackId.
     */
    private val logTag = "TrackId"
    /**
     * Filled once in init; packageManager and appInfo stay null when the context is null.
     */
    private var packageManager: PackageManager? = null
    /**
     * getAppVersion uses this only as a non-null guard and then fetches a fresh PackageInfo.
     */
    private var packageInfo: PackageInfo? = null
    /**
     * Fetched with GET_META_DATA so that metaData is populated for getChannel.
     */
    private var appInfo: ApplicationInfo? = null

    /**
     * With a null context, packageManager is null, so neither lookup runs and the empty fallback
     * package name is never passed. With a non-null context, the lookups use the app's own package
     * name.
     */
    init {
        // 在初始化結束後，設置這些變數的值
        packageManager = context?.packageManager
        packageInfo = packageManager?.getPackageInfo(context?.packageName.orEmpty(), 0)
        appInfo = packageManager?.getApplicationInfo(
            context?.packageName.orEmpty(),
            PackageManager.GET_META_DATA
        )
    }

    // 本地語言，固定返回 zh_cn
    private fun getLocalLanguage(): String {
        Locale.getDefault()
        return "zh_cn"
    }

    // 本地區域，固定返回 zh_cn
    private fun getLocale(): String {
        Locale.getDefault()
        return "zh_cn"
    }

    // 獲取當前設備的記憶體信息
    private fun getMemory(): Map<String, Long> {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val meminfo = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(meminfo)
        // Integer division converts bytes to MiB and drops the remainder, e.g. 1,572,864,000 bytes
        // gives 1500.
        val memoryTotal = meminfo.totalMem / (1024 * 1024)
        val memoryAvail = meminfo.availMem / (1024 * 1024)
        AppLog.d("memory 总内存: $memoryTotal MB 可用内存：$memoryAvail MB")
        // A map reply reaches Dart as a map with the keys memoryTotal and memoryAvail.
        return HashMap<String, Long>().apply {
            put("memoryTotal", memoryTotal)
            put("memoryAvail", memoryAvail)
        }
    }

    // 獲取當前網絡連接的類型
    @SuppressLint("MissingPermission")
    private fun getNetworkType(): String {
        // A null context returns "none", the same string used for roaming and for network types
        // that are neither wifi nor mobile.
        if (context == null) {
            return "none"
        }
        val connectManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectManager.activeNetworkInfo
        // No active network and a network that is not connected both give "disconnect", which
        // isWeakConnectivity counts as weak.
        if (activeNetworkInfo == null) {
            return "disconnect"
        } else if (!activeNetworkInfo.isConnected) {
            return "disconnect"
        } else {
            when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> return "wifi"

                // On mobile data the roaming check comes first, so a roaming LTE connection
                // returns "none" and not "4G".
                ConnectivityManager.TYPE_MOBILE -> {
                    val telephonyManager =
                        context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val networkType = telephonyManager.networkType
                    val isRoaming = telephonyManager.isNetworkRoaming
                    if (isRoaming) {
                        return "none"
                    } else {
                        // Example: HSPAP gives "3G", LTE gives "4G", and any radio type not listed
                        // gives "mobile", which isWeakConnectivity does not count as weak.
                        when (networkType) {
                            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_IDEN,
                            -> {
                                return "2G"
                            }

                            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
                            TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA,
                            TelephonyManager.NETWORK_TYPE_UMTS,
                            -> {
                                return "3G"
                            }

                            TelephonyManager.NETWORK_TYPE_LTE -> {
                                return "4G"
                            }

                            else -> {
                                return "mobile"
                            }
                        }
                    }
                }

                else -> return "none"
            }
        }
    }

    // 獲取當前手機屏幕尺寸
    private fun getScreenSize(): String {
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Width comes first, e.g. "1080x2340".
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    @SuppressLint("InlinedApi")
    private fun getTrackId(packageName: String?): String {
        // Returns "" when there is no channel meta-data, no package name, a channel other than the
        // one compared below, a null cursor, or any exception. Otherwise it returns a JSON string.
        // isChannelUser treats an empty result as not attributed.
        val channel: String? = getChannel()
        if (channel == null) {
            return ""
        }
        if (packageName == null) {
            return ""
        } else {
            if ("huawei" != channel) {
                return ""
            }
            val contentUri: Uri = Uri.parse(appGalleryUri)
            val projection: Array<String>? = null
            val selection: String? = null
            val selectionArgs: Array<String> = arrayOf(packageName)
            val sortOrder: String? = null
            var resultJson = ""
            val resultObj: JSONObject = JSONObject()
            val contentResolver = context?.contentResolver
            var cursor: Cursor? = null
            try {
                cursor = contentResolver?.query(contentUri, projection, selection, selectionArgs, sortOrder)
                if (cursor == null) {
                    return ""
                }
                // If the cursor has no rows, the getString calls below throw, and the catch leaves
                // resultJson empty.
                cursor.moveToFirst()
                Log.i(logTag, "packageName=${packageName}")
                // At least five columns are needed so that index 4 can be read. For example, a
                // three-column cursor produces the isSupport false object.
                if (cursor.columnCount > trackIdColumn) {
                    resultObj.put("isSupport", true) // 判断设备是否支持商店归因
                    // With org.json, putting a null value removes the key, so a null time column
                    // leaves that key out. trackId is forced to non-null so its key is always
                    // present on this path.
                    resultObj.put(
                        "enterAppGalleryTime",
                        cursor.getString(enterTimeColumn)
                    )
                    // 添加其他字段
                    resultObj.put("installedTime", cursor.getString(installTimeColumn))
                    resultObj.put("downloadTime", cursor.getString(downloadTimeColumn))
                    resultObj.put("trackId", cursor.getString(trackIdColumn).orEmpty())
                } else {
                    // The fallback object is still serialised to non-empty JSON, so it is not the
                    // empty string that callers treat as a failure.
                    resultObj.put("isSupport", false) // 判断设备是否支持商店归因
                    resultObj.put("referrer", "") // 安装来源
                    resultObj.put("enterAppGalleryTime", "") // 进入应用商店时间
                    resultObj.put("downloadTime", "") // 下载时间
                    resultObj.put("trackId", "") // 追踪ID
                }
                resultJson = resultObj.toString()
            } catch (e: java.lang.Exception) {
                // Any failure in the query or in reading columns returns the initial empty string.
                // The finally block closes the cursor on every path after the query.
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            return resultJson
        }
    }

    // 打開App權限設置
    private fun openAppSettings() {
        val intent = Intent()
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package:<name>" URI selects this app's details page in system settings.
        intent.data = Uri.fromParts("package", context?.packageName, null)
        context?.startActivity(intent)
    }

    // 獲取eid
    private fun getEid(): String {
        var eid = ""
        try {
            val moduleCls = BDLocalUtils::class.java
            // The call reaches a static method through reflection, so the receiver passed to
            // invoke is null. A missing method, a thrown exception or a null return that fails the
            // String cast all leave eid as "".
            val method: Method = moduleCls.getMethod("getEid", Context::class.java)
            eid = method.invoke(null, context) as String
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return eid
    }

    // 獲取發行渠道的方法
    private fun getChannel(): String? {
        var channel: String? = null
        if (context != null && appInfo != null) {
            try {
                // Returns null when metaData is absent or has no "CHANNEL" string entry.
                channel = appInfo?.metaData?.getString("CHANNEL")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return channel
    }

    // 獲取應用版本
    private fun getAppVersion(): String? {
        var version: String? = null
        if (packageInfo != null) {
            if (context != null) {
                try {
                    val pm = context!!.packageManager
                    val packageInfo = pm.getPackageInfo(context!!.packageName, 0)
                    // A null versionName throws here, and the catch returns null to the caller.
                    version = packageInfo.versionName!!
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        return version
    }

    /**
     * Returns the top cutout height in pixels. On API 28 and above it uses the root window insets.
     * Below API 28 it tries the reflection and feature checks in order, and the first one that
     * matches sets the height.
     */
    @SuppressLint("ObsoleteSdkInt", "PrivateApi")
    fun getHairCutHeight(decorView: View): Float {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // rootWindowInsets is null before the view is attached, and in that case, or when
            // there is no cutout, the result is 0.
            val displayCutout = decorView.rootWindowInsets?.displayCutout
            if (displayCutout != null) {
                return displayCutout.safeInsetTop.toFloat()
            }
        } else {
            val context = decorView.context
            val height: Float
            // Order matters here, so a device that passes the first check takes the second element
            // of getNotchSize even if later checks would also match. When no check matches, the
            // result is 0.
            height = if (hasNotchInScreen(context)) {
                getNotchSize(context)[1].toFloat()
            } else if (hasVivoNotch(context)) {
                dpToPx(27f)
            } else if (hasOppoNotch(context)) {
                80f
            } else if (hasMiuiNotch(context)) {
                getStatusBarHeight(context.resources).toFloat()
            } else {
                0f
            }
            return height
        }
        return 0f
    }

    /**
     * Loads a class at runtime and calls its static getNotchSize. The class object is passed as
     * the ignored receiver. Any failure, including errors caught as Throwable, keeps the default
     * {0, 0}.
     */
    fun getNotchSize(context: Context): IntArray {
        var ret = intArrayOf(0, 0)
        try {
            val cl: ClassLoader = context.classLoader
            val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = hwNotchSizeUtil.getMethod("getNotchSize")
            ret = get.invoke(hwNotchSizeUtil) as IntArray
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
        return ret
    }

    /**
     * getIdentifier returns 0 when the resource is unknown, so the result is then 0 pixels.
     */
    fun getStatusBarHeight(resources: Resources): Int {
        val resourceId =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * Same reflection pattern as getNotchSize, and the result is false whenever the class or
     * method cannot be reached.
     */
    fun hasNotchInScreen(context: Context): Boolean {
        var ret = false
        try {
            val cl: ClassLoader = context.classLoader
            val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = hwNotchSizeUtil.getMethod("hasNotchInScreen")
            ret = get.invoke(hwNotchSizeUtil) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
        return ret
    }

    /**
     * Reads a system property through the hidden SystemProperties class using reflection. Any
     * failure yields false.
     */
    fun hasMiuiNotch(context: Context): Boolean {
        var ret = false
        try {
            val cl = Class.forName("android.os.SystemProperties")
            val get = cl.getMethod("get", String::class.java)
            ret = if (get.invoke("", "ro.miui.notch") as Int == 1) true else false
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
        return ret
    }

    fun hasOppoNotch(context: Context): Boolean {
        // Plain feature lookup with no reflection, so it cannot fail like the other checks do.
        return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    /**
     * Replaces the activity read by getHairCutHeight. Passing null makes that branch reply 0.
     */
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Calls a static feature query through reflection with the given integer argument. Any failure
     * yields false.
     */
    fun hasVivoNotch(context: Context): Boolean {
        var ret = false
        try {
            val cl: ClassLoader = context.classLoader
            val ftFeature = cl.loadClass("android.util.FtFeature")
            val get = ftFeature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType!!)
            ret = get.invoke(ftFeature, 0x00000020) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
        return ret
    }

    /**
     * Uses the system display metrics, not the context's. For example, at density 3.0, 27 dp gives
     * 81 px.
     */
    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            Resources.getSystem().displayMetrics
        )
    }

    /**
     * Each branch replies once through result. Every reply is a value the standard Flutter codec
     * can encode: a string, boolean, float, map or null.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // 獲取平台版本
            "getPlatformVersion" -> result.success(Build.VERSION.RELEASE)
            // 獲取設備類型
            "getDeviceType" -> result.success(Build.MODEL)
            // 獲取設備ID
            "getDeviceID" -> result.success(getEid())
            // 獲取當前設備的記憶體信息
            "getMemory" -> result.success(getMemory())
            // 獲取當前手機屏幕尺寸
            "getScreenSize" -> result.success(getScreenSize())
            // 獲取設備的品牌
            "getDeviceBrand" -> result.success(Build.BRAND)
            // 獲取設備的製造商
            "getManufacturer" -> result.success(Build.MANUFACTURER)
            // 獲取當前網絡連接的類型
            "getNetworkType" -> result.success(getNetworkType())
            // 獲取本地語言
            "getLocalLanguage" -> result.success(getLocalLanguage())
            // 獲取本地區域
            "getLocale" -> result.success(getLocale())
            // 獲取平台信息
            "getPlatform" -> result.success("Android")
            // 獲取華為應用市場的歸因信息
            "getTrackId" -> result.success(getTrackId(context?.packageName))
            // 獲取應用名稱
            "getAppName" -> result.success("miniwhitewall")
            // 獲取應用版本
            "getAppVersion" -> result.success(getAppVersion())
            // 獲取發行渠道
            "getChannel" -> result.success(getChannel())
            // 獲取應用UA
            "getUa" -> {
                // A temporary WebView is created only to read its default user agent and is
                // destroyed right after. WebView must be created on the main thread, where Flutter
                // delivers these calls by default.
                val webView = WebView(context!!)
                val userAgent = webView.settings.userAgentString
                webView.destroy()
                result.success(userAgent)
            }
            // 獲取應用Oaid
            "getOaid" -> {
                // Returns "" when no OAID has been stored, and null only when there is no context.
                val prefs = context?.getSharedPreferences("STATS", Context.MODE_PRIVATE)
                if (prefs != null) {
                    result.success(prefs.getString("OAID", ""))
                } else {
                    result.success(null)
                }
            }
            // 獲取mi pay uid
            "getMiPayUid" -> {
                // Same pattern as getOaid, but with its own preferences file and key.
                val prefs = context?.getSharedPreferences("miPayConfig", Context.MODE_PRIVATE)
                if (prefs != null) {
                    result.success(prefs.getString("miPayUID", ""))
                } else {
                    result.success(null)
                }
            }
            // 獲取是否渠道歸因用戶，華為渠道特有
            "isChannelUser" -> {
                // The first call queries getTrackId once and stores both flags. Later calls skip
                // the query and return the stored answer. For example, an empty track id on the
                // first call makes every later call return false.
                val prefs = context?.getSharedPreferences("track", Context.MODE_PRIVATE)
                result.success(if (prefs == null) {
                    false
                } else {
                    val editor = prefs.edit()

                    if (!prefs.getBoolean("isGetTrackId", false)) {
                        val trackId = getTrackId(context?.packageName)

                        editor?.putBoolean("isGetTrackId", true)
                        if (trackId.isEmpty()) {
                            editor?.putBoolean("isChannelUser", false)
                        } else {
                            editor?.putBoolean("isChannelUser", true)
                        }
                        editor?.apply()
                    }

                    // apply writes to the in-memory preferences at once, so this read already sees
                    // the value stored just above.
                    prefs.getBoolean("isChannelUser", false)
                })
            }
            // 跳轉至應用商店
            "gotoAppstoreByUrl" -> {
                try {
                    val uri = Uri.parse("market://details?id=${context!!.packageName}")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context!!.startActivity(intent)
                    result.success(true)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    result.success(false)
                }
            }
            // 瀏覽器打開網址
            "openUrl" -> {
                // Unlike the store branches, this branch has no try/catch around parsing or
                // starting the activity.
                val url = call.argument<String>("url")
                if (context == null) return result.success(false)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context!!.startActivity(intent)
                result.success(true)
            }
            // 給我五顆星評價
            "giveMeFiveStars" -> {
                try {
                    // Uses the same store intent as gotoAppstoreByUrl, with the same false reply
                    // when it fails.
                    val uri = Uri.parse("market://details?id=${context!!.packageName}")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context!!.startActivity(intent)
                    result.success(true)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    result.success(false)
                }
            }
            // 前往App權限設置
            "toAppPrivateSetting" -> {
                // Replies true once openAppSettings returns, without checking whether the settings
                // screen opened.
                openAppSettings()
                result.success(true)
            }
            // 是否弱網
            "isWeakConnectivity" -> result.success(
                getNetworkType()
                    in listOf("2G", "3G", "disconnect")
            )
            // 獲取劉海屏高度
            "getHairCutHeight" -> {
                // Replies 0 when no activity is set. Otherwise the value is the pixel height from
                // getHairCutHeight.
                var height = 0f
                if (activity != null) height = getHairCutHeight(activity!!.window?.decorView!!)
                result.success(height)
            }

            else -> result.notImplemented() // 未找到對應的方法
        }
    }
}
