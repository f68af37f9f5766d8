package com.cyremex.education.util;

import java.util.regex.Pattern;

/**
 * Checks and display forms of the text the user types or the server sends.
 */
public class StringUtil {

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern PRICE = Pattern.compile("\\d+(\\.\\d+)?");

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** A price such as 12 or 12.5. */
    public static boolean isNumeric(String str) {
        return str != null && PRICE.matcher(str.trim()).matches();
    }

    /**
     * A phone number with its middle four digits masked (138****5678); any other text, such as a
     * name, unchanged. Null gives "".
     */
    public static String farmatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.matches("\\d{11}")) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }
}
