/*
 * Robolectric tests for PgCommonParamsPlugin on the "pg_common_params" channel. Each test builds a
 * host, calls methods by name and checks the answers against Build values, stored preferences,
 * started activities and shadowed network state. The answer helper fails on any reply that is
 * unfinished, failed or unimplemented. startedBy also requires a true answer before it returns the
 * activity that the call started. Robolectric shadows let the tests set connectivity, telephony,
 * package metadata and a content provider, so each branch can be driven.
 */
package aldaZa

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import example.EngineHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class DeviceInfoPluginTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun host() = EngineHost(listOf(PgCommonParamsPlugin()))

    private fun EngineHost.answer(method: String, args: Any? = null): Any? {
        val reply = call("pg_common_params", method, args)
        // The method name is the failure message, so a failed check names the call that broke.
        assertTrue(method, reply.done && reply.error == null && !reply.notImplemented)
        return reply.value
    }

    private fun EngineHost.startedBy(method: String, args: Any? = null): Intent {
        assertEquals(true, answer(method, args))
        // Takes the next started intent off the shadow's queue, so each call checks only its own
        // launch.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun answersDeviceAppAndStoredValues() {
        // Both values are written with commit before the host is built, so getOaid and getMiPayUid
        // can find them.
        app.getSharedPreferences("STATS", Context.MODE_PRIVATE).edit().putString("OAID", "oaid-1").commit()
        app.getSharedPreferences("miPayConfig", Context.MODE_PRIVATE).edit().putString("miPayUID", "uid-1").commit()
        val host = host()
        assertEquals(Build.VERSION.RELEASE, host.answer("getPlatformVersion"))
        assertEquals(Build.MODEL, host.answer("getDeviceType"))
        assertEquals(Build.BRAND, host.answer("getDeviceBrand"))
        assertEquals(Build.MANUFACTURER, host.answer("getManufacturer"))
        // The device ID must be exactly 32 lowercase hex digits.
        assertTrue((host.answer("getDeviceID") as String).matches(Regex("[0-9a-f]{32}")))
        assertEquals(setOf("memoryTotal", "memoryAvail"), (host.answer("getMemory") as Map<*, *>).keys)
        val metrics = app.resources.displayMetrics
        // Width and height in pixels are joined by x; for example, 1080 and 1920 give "1080x1920".
        assertEquals("${metrics.widthPixels}x${metrics.heightPixels}", host.answer("getScreenSize"))
        assertEquals("zh_cn", host.answer("getLocalLanguage"))
        assertEquals("zh_cn", host.answer("getLocale"))
        assertEquals("Android", host.answer("getPlatform"))
        assertEquals("miniwhitewall", host.answer("getAppName"))
        assertEquals("1.0.0", host.answer("getAppVersion"))
        assertEquals("official", host.answer("getChannel"))
        assertTrue((host.answer("getUa") as String).isNotEmpty())
        assertEquals("oaid-1", host.answer("getOaid"))
        assertEquals("uid-1", host.answer("getMiPayUid"))
        // The expected value is a Float zero, so an Int or Double 0 would fail the equality.
        assertEquals(0f, host.answer("getHairCutHeight"))
    }

    @Test
    fun opensStoreBrowserAndSettings() {
        val host = host()
        val market = Uri.parse("market://details?id=com.selnozo.snowwall")
        // Both store methods open the same market details URI, built from the app's package name.
        assertEquals(market, host.startedBy("gotoAppstoreByUrl").data)
        assertEquals(market, host.startedBy("giveMeFiveStars").data)
        val browser = host.startedBy("openUrl", mapOf("url" to "https://example.com/a"))
        assertEquals(Intent.ACTION_VIEW to "https://example.com/a", browser.action to browser.dataString)
        assertEquals(true, host.answer("toAppPrivateSetting"))
        val settings = shadowOf(app).nextStartedActivity
        // The settings screen opens with a package: URI for this app; pairs let one assert compare
        // both action and data.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:com.selnozo.snowwall", settings.action to settings.dataString)
    }

    @Test
    fun networkTypeFollowsConnectionRadioAndRoaming() {
        val host = host()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Sets an active network of the given type with subtype 0 and available true. Only the
        // connected flag varies, while the detailed state stays CONNECTED.
        fun network(type: Int, connected: Boolean) = connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, connected)
        )
        network(ConnectivityManager.TYPE_WIFI, true)
        assertEquals("wifi", host.answer("getNetworkType"))
        assertEquals(false, host.answer("isWeakConnectivity"))
        network(ConnectivityManager.TYPE_MOBILE, true)
        // On a connected mobile network the answer follows the radio: EDGE gives 2G, UMTS 3G and
        // LTE 4G, while NR gives plain "mobile".
        for ((radio, name) in listOf(
            TelephonyManager.NETWORK_TYPE_EDGE to "2G", TelephonyManager.NETWORK_TYPE_UMTS to "3G",
            TelephonyManager.NETWORK_TYPE_LTE to "4G", TelephonyManager.NETWORK_TYPE_NR to "mobile"
        )) {
            telephony.setNetworkType(radio)
            assertEquals(name, host.answer("getNetworkType"))
        }
        // With NR set last, a connected mobile network is not weak; switching to EDGE makes it
        // weak.
        assertEquals(false, host.answer("isWeakConnectivity"))
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE)
        assertEquals(true, host.answer("isWeakConnectivity"))
        // Roaming overrides the radio: EDGE plus roaming gives "none".
        telephony.setIsNetworkRoaming(true)
        assertEquals("none", host.answer("getNetworkType"))
        // Clearing the connected flag while roaming is still on gives "disconnect", so the
        // connection check wins over roaming; it also counts as weak.
        network(ConnectivityManager.TYPE_MOBILE, false)
        assertEquals("disconnect", host.answer("getNetworkType"))
        assertEquals(true, host.answer("isWeakConnectivity"))
        // Having no active network at all also reads as "disconnect".
        connectivity.setActiveNetworkInfo(null)
        assertEquals("disconnect", host.answer("getNetworkType"))
    }

    /** The app gallery's attribution row, as the store's provider answers it. */
    class AppGalleryProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf("referrer", "enter", "installed", "download", "trackId")).apply {
                // Only a query whose selection args are exactly this package gets the row; any
                // other query returns the columns with no rows.
                if (args?.toList() == listOf("com.selnozo.snowwall")) addRow(arrayOf("r", "1", "2", "3", "track-9"))
            }
        /**
         * Writes and type lookups do nothing, because the test only ever queries.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun trackIdOnlyForHuaweiAndChannelUserStoredOnce() {
        val host = host()
        // With the default channel, the track ID is an empty string.
        assertEquals("", host.answer("getTrackId"))
        // Changes the CHANNEL metadata on the shadow package info; the checks after it use a newly
        // built host.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "huawei")
        Robolectric.setupContentProvider(AppGalleryProvider::class.java, "com.huawei.appmarket.commondata")
        val huawei = host()
        val track = JSONObject(huawei.answer("getTrackId") as String)
        // The provider's enter, installed, download and trackId columns come back as
        // enterAppGalleryTime, installedTime, downloadTime and trackId, together with isSupport
        // true.
        assertEquals(listOf(true, "1", "2", "3", "track-9"), listOf("isSupport", "enterAppGalleryTime", "installedTime", "downloadTime", "trackId").map { track.get(it) })
        assertEquals(true, huawei.answer("isChannelUser"))
        // After the channel goes back to "official", a new host still reports a channel user, so
        // the earlier answer outlasts the metadata change.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "official")
        assertEquals(true, host().answer("isChannelUser"))
    }
}
