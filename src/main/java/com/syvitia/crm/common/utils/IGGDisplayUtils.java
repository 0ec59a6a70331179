package com.syvitia.crm.common.utils;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the screen density; needs no Context, so static fields can use it.
 */
public class IGGDisplayUtils {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
