/*
 * Converts between pixels and dp using the display density; for example, 30 px at density 2.0
 * gives 15 dp.
 */
package app.util;

import android.content.Context;

public class DensityUtils {
    public static float pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    public static float dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }
}
