package com.blankj.utilcode.utils;

import java.util.regex.Pattern;

/**
 * Stand-in for the Blankj utilcode library (not served by the Maven repository). Mainland China
 * mobile numbers: "simple" is 1 followed by 10 digits, "exact" also checks the number segment
 * (13x, 145-149, 150-153/155-159, 162/165-167, 170-178, 18x, 190-193/195-199).
 */
public final class RegexUtils {

    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");
    private static final Pattern MOBILE_EXACT =
            Pattern.compile("^1(3\\d|4[5-9]|5[0-35-9]|6[25-7]|7[0-8]|8\\d|9[0-35-9])\\d{8}$");

    private RegexUtils() {
    }

    public static boolean isMobileSimple(CharSequence input) {
        return MOBILE_SIMPLE.matcher(input).matches();
    }

    public static boolean isMobileExact(CharSequence input) {
        return MOBILE_EXACT.matcher(input).matches();
    }
}
