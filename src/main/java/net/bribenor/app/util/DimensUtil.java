/*
 * Converts dp and sp sizes to whole pixels for the given display metrics, rounding the float from
 * TypedValue.applyDimension to the nearest int.
 */
package net.bribenor.app.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensUtil {
    public static int convertDpToPx(int dp, DisplayMetrics displayMetrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                displayMetrics));
    }

    /**
     * Unlike dp, sp also scales with the user's font-size setting carried in the metrics.
     */
    public static int convertSpToPx(int sp, DisplayMetrics displayMetrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp,
                displayMetrics));
    }
}
