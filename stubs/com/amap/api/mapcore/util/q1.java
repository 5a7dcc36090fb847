// Stand-in for the AMap SDK (com.amap.api.mapcore.util, not served by any registry): the SDK's
// error report (obfuscated name q1); p logs the error with the class and method tags it is given.
package com.amap.api.mapcore.util;

import android.util.Log;

public class q1 {

    public static void p(Throwable error, String className, String methodName) {
        Log.e("AMapError", className + "." + methodName, error);
    }
}
