/*
 * Obtains the device OAID through MdidSdkHelper and hands it to a caller-supplied callback on the
 * main thread. getOaid stores the callback, loads the certificate asset until it has been accepted
 * once, and registers this object as the SDK listener, which the SDK later calls through
 * onSupport. Success and error results are both posted to the main handler. Delivering clears the
 * stored callback, so each callback gets at most one result.
 */
package TelraNor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object OaidHelper : IIdentifierListener {
    interface OaidCallback {
        fun onSuccess(oaid: String)
        fun onError()
    }

    /**
     * A single pending callback is shared by getOaid and onSupport. A new getOaid call replaces
     * it, and delivery resets it to null, so later posts do nothing.
     */
    private var callback: OaidCallback? = null
    private var isDebugMode = false

    private val mainHandler = Handler(Looper.getMainLooper())

    private const val CERT_ASSET = "com.selnozo.snowwall.cert.pem"

    /**
     * This is set only when InitCert returns true, so a failed certificate load is tried again on
     * the next getOaid.
     */
    private var certInitialized = false

    init {
        System.loadLibrary("msaoaidsec")
    }

    fun setDebugMode(enabled: Boolean) {
        isDebugMode = enabled
    }

    private fun deliverOaid(oaid: String) {
        callback?.onSuccess(oaid)
        callback = null
    }

    private fun deliverError() {
        callback?.onError()
        callback = null
    }

    /**
     * Errors are posted rather than delivered inline, so the callback runs on the main looper even
     * when getOaid is called from another thread.
     */
    private fun postError() {
        mainHandler.post { deliverError() }
    }

    fun getOaid(cxt: Context, appIdsUpdater: OaidCallback) {
        this.callback = appIdsUpdater
        if (!certInitialized) {
            try {
                // readAssetText catches IOException itself, so a missing asset does not reach this
                // catch. Only other exceptions abort here.
                val ids = readAssetText(cxt, CERT_ASSET)
                certInitialized = MdidSdkHelper.InitCert(cxt, ids)
            } catch (e: Exception) {
                e.printStackTrace()
                postError()
                return
            }
        }
        // The timeout is in milliseconds, so 5000L is five seconds.
        MdidSdkHelper.setGlobalTimeout(5000L)
        // Result codes returned by MdidSdkHelper.InitSdk
        when (MdidSdkHelper.InitSdk(cxt, isDebugMode, this)) {
            // The OK and delay codes, and unlisted codes, post nothing. For these, the result can
            // only arrive later through onSupport.
            1008610 -> Log.e("OAIDHelper", "INIT_INFO_RESULT_OK")
            1008611 -> {
                Log.e("OAIDHelper", "INIT_ERROR_MANUFACTURER_NOSUPPORT")
                postError()
            }
            1008612 -> {
                Log.e("OAIDHelper", "INIT_ERROR_DEVICE_NOSUPPORT")
                postError()
            }
            1008613 -> {
                Log.e("OAIDHelper", "INIT_ERROR_LOAD_CONFIGFILE")
                postError()
            }
            1008614 -> Log.e("OAIDHelper", "INIT_INFO_RESULT_DELAY")
            1008615 -> {
                Log.e("OAIDHelper", "INIT_ERROR_SDK_CALL_ERROR")
                postError()
            }
            1008616 -> {
                Log.e("OAIDHelper", "INIT_ERROR_CERT_ERROR")
                postError()
            }

            else -> Log.e("OAIDHelper", "ELSE")
        }
    }

    override fun onSupport(supplier: IdSupplier?) {
        if (supplier == null) return
        // This ignores SDK calls that come after a result was already delivered.
        if (callback == null) return
        if (supplier.isSupported) {
            val oaid = supplier.oaid
            mainHandler.post { deliverOaid(oaid) }
        } else {
            postError()
        }
    }

    /**
     * Reads the asset line by line and appends '\n' after each line, so non-empty text always ends
     * in a newline. On IOException it prints the trace and returns empty text instead of throwing.
     */
    private fun readAssetText(context: Context, assetFileName: String): String {
        return try {
            val input =
                context.assets.open(assetFileName)
            val reader = BufferedReader(InputStreamReader(input))
            val sb = StringBuilder()
            while (true) {
                val line = reader.readLine() ?: break
                sb.append(line)
                sb.append('\n')
            }
            sb.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
