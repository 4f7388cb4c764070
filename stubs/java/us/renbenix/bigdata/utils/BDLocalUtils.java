// Stand-in for the maker's analytics SDK (us.renbenix.bigdata): BDLocalUtils.getEid only.
package us.renbenix.bigdata.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BDLocalUtils {
    private BDLocalUtils() {}

    /** The device id: an MD5 of the device's ANDROID_ID, brand and model, as 32 hex digits. */
    public static String getEid(Context context) throws NoSuchAlgorithmException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId + "|" + Build.BRAND + "|" + Build.MODEL;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
