package unnamed;

import android.util.Log;

import com.dalritec.core.base.DataLogManager;

/**
 * Build settings and logging. log and e also go to the app's data log (DataLogManager); debug
 * lines only go to logcat, and only outside release builds.
 */
public final class AppConfig {
    /** System property that marks a release build: huanzhe.build.type=release. */
    public static final String BUILD_TYPE_PROPERTY = "huanzhe.build.type";

    private AppConfig() {
    }

    public static boolean isRelease() {
        return "release".equals(System.getProperty(BUILD_TYPE_PROPERTY));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
        DataLogManager.write(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        DataLogManager.write(tag, "E " + message);
    }

    public static void debug(String tag, String message) {
        if (!isRelease()) Log.d(tag, String.valueOf(message));
    }
}
