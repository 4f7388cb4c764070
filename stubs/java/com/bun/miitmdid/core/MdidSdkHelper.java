// Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdkHelper. The certificate check stays
// in force: the stand-in holds no issuer key, so InitCert accepts no certificate, and InitSdk then
// answers the SDK's certificate-error code without reading any id.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;
import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {
    /** InitSdk's answer when no certificate was accepted. */
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static long timeoutMs;

    private MdidSdkHelper() {}

    public static boolean InitCert(Context context, String cert) {
        Log.w("MdidSdk", cert == null || cert.isEmpty() ? "no certificate" : "certificate not verified");
        return false;
    }

    public static void setGlobalTimeout(long timeout) {
        timeoutMs = timeout;
    }

    public static int InitSdk(Context context, boolean debug, IIdentifierListener listener) {
        Log.w("MdidSdk", "InitSdk refused: certificate error (timeout " + timeoutMs + " ms)");
        return INIT_ERROR_CERT_ERROR;
    }
}
