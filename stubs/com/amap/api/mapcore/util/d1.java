// Stand-in for the AMap SDK (com.amap.api.mapcore.util, not served by any registry): information on
// the running app (obfuscated name d1), each value read from the Context; "" when it is not
// available.
package com.amap.api.mapcore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class d1 {

    /** The app's package name. */
    public static String e(Context context) {
        return context.getPackageName();
    }

    /** The app's version name. */
    public static String f(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's label. */
    public static String h(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : "";
    }
}
