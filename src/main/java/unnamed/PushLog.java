package unnamed;

import android.util.Log;

/**
 * Log of the push set-up steps (token arrival and hand-over to the push client).
 */
public final class PushLog {

    public static final String TAG = "PushLog";

    private PushLog() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
