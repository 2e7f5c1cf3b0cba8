package com.lanmera.common.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of contact details typed by the user.
 */
public class ValidationUtils {

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 7 to 15 digits, an optional leading "+".
     */
    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("\\+?\\d{7,15}");
    }
}
