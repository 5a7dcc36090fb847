package unnamed;

import android.content.Context;

import cn.fenvatec.common.ClickGuard;

/**
 * Converts density-independent pixels to screen pixels.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 28.
     */
    public static int dp2px(Context context, float dp) {
        return ClickGuard.dp2px(context, dp);
    }
}
