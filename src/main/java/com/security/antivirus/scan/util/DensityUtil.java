/*
 * Converts dp to pixels with the given resources' display metrics, cutting off the fraction rather
 * than rounding.
 */
package com.security.antivirus.scan.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtil {

    public static int dpToPx(int dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
