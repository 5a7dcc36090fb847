package unnamed;

import android.content.Context;

/**
 * Second name for DensityUtil, used by the feed cards.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
