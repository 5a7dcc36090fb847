/*
 * Builds a one-line diagnostics report on a background thread and writes it to the data log under
 * TAG. run reads the app version, Android release and SDK, device, screen metrics, the environment
 * and base URL, the login state and network availability. Only when the network is up does it add
 * probeServer's timing of one request to the server root.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import cn.fenvatec.huanzhe.base.SP;

import com.dalritec.core.base.ApiManager;
import com.dalritec.core.base.BaseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Diagnostics of the app on this device, run in the background (TaskExecutor): app and system
 * versions, screen, environment, login state, network state and whether the server answers. The
 * report goes to the data log under the tag "Diagnostics".
 */
public class ActivityTask implements Runnable {
    public static final String TAG = "Diagnostics";
    public static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Held weakly so the queued task does not keep a closed activity in memory; run gives up once
     * it has been collected.
     */
    private final WeakReference<BaseActivity<?>> activityRef;

    public ActivityTask(BaseActivity<?> activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        BaseActivity<?> activity = activityRef.get();
        if (activity == null) return;
        StringBuilder report = new StringBuilder();
        try {
            // Flag 0 asks for no extra package data, since only versionName is read; if the lookup
            // fails, the report still names the package, just without a version.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            report.append("app=").append(activity.getPackageName()).append(' ').append(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            report.append("app=").append(activity.getPackageName());
        }
        report.append(", android=").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(')');
        report.append(", device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        report.append(", screen=").append(dm.widthPixels).append('x').append(dm.heightPixels).append('@').append(dm.density);
        report.append(", env=").append(SP.getInstance().getUrlType()).append(' ').append(UrlConfig.getBaseUrl());
        report.append(", login=").append(SP.getInstance().isLoggedIn());
        // Checked before probing, so with no network the server entry is left out instead of
        // waiting on timeouts.
        boolean online = ApiManager.isNetworkAvailable(activity);
        report.append(", network=").append(online);
        // Drops the strong reference before the probe, which can block for CONNECT_TIMEOUT_MS on
        // connect plus the same on read (about 10 s), so the activity can be collected meanwhile.
        activity = null;
        if (online) report.append(", server=").append(probeServer(UrlConfig.getBaseUrl()));
        AppConfig.log(TAG, report.toString());
    }

    /** "HTTP code in ms", or the error that stopped the connection. */
    private static String probeServer(String baseUrl) {
        // elapsedRealtime is monotonic, so a wall-clock change during the request cannot skew the
        // measured time.
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + "/").openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            // Any status, 404 or 500 included, counts as an answer, e.g. "HTTP 404 in 230 ms";
            // only I/O failures, timeouts among them, reach the catch branch.
            int code = connection.getResponseCode();
            return "HTTP " + code + " in " + (SystemClock.elapsedRealtime() - start) + " ms";
        } catch (IOException e) {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        } finally {
            // Runs on every path, releasing the connection whether it answered or failed.
            if (connection != null) connection.disconnect();
        }
    }
}
