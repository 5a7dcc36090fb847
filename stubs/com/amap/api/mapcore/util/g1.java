// Stand-in for the AMap SDK (com.amap.api.mapcore.util, not served by any registry): device
// information (obfuscated name g1), each value read from the Context; "" when it is not available.
package com.amap.api.mapcore.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class g1 {

    /** The device's Android id. */
    public static String J(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** The screen size in pixels, "width*height". */
    public static String B(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** The name of the mobile network operator. */
    public static String w(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephony != null ? telephony.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /** The language of the device's locale, e.g. "zh". */
    public static String L(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
