package com.syvitia.crm.common.utils;

import java.util.regex.Pattern;

/**
 * Checks on text the player typed.
 */
public class IGGStringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlankString(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
