/*
 * Switches the app's resource locale at run time and holds currency code constants; chooseLanguage
 * writes the locale into the context's Resources configuration, which later lookups through those
 * Resources then use.
 */
package com.syvitia.crm.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class IGGLocalUtils {

    public static void chooseLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    public interface CurrencySimpleName {
        String EUR = "EUR";
        String USD = "USD";
        String RMB = "RMB";
    }

    public static String currencySimpleNameToSymbol(String currency) {
        // Returns the code unchanged; no symbol mapping is applied.
        return currency;
    }
}
