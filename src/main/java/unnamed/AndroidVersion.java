/*
 * Reports whether the running device's SDK level is Android R or later.
 */
package unnamed;

import android.os.Build;

public class AndroidVersion {

    @Deprecated
    public static boolean isAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
