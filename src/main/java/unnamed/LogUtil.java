/*
 * Two short forwarders to AppConfig: i also writes the data log, while d reaches logcat only
 * outside release builds.
 */
package unnamed;

/**
 * Short logging names; see AppConfig.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String message) {
        AppConfig.log(tag, message);
    }

    public static void d(String tag, String message) {
        AppConfig.debug(tag, message);
    }
}
