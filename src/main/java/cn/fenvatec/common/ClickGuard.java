package cn.fenvatec.common;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Small guards for taps: repeated taps, the soft keyboard, and dp to pixel sizes.
 */
public final class ClickGuard {
    /** Taps on one key closer together than this count as one. */
    public static final long FAST_CLICK_INTERVAL_MS = 500;

    private static final Map<String, Long> lastClicks = new HashMap<>();

    private ClickGuard() {
    }

    /**
     * True when the last accepted tap on this key was less than FAST_CLICK_INTERVAL_MS ago, so
     * this one should be dropped. An accepted tap starts a new interval.
     */
    public static synchronized boolean isFastClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(key);
        if (last != null && now - last < FAST_CLICK_INTERVAL_MS) return true;
        lastClicks.put(key, now);
        return false;
    }

    /** Closes the soft keyboard opened for this view and takes the focus away, e.g. before a dialog. */
    public static void guard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /** dp to whole pixels, rounded to the nearest. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
