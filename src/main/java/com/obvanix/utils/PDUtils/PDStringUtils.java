package com.obvanix.utils.PDUtils;

import android.content.Context;

import java.util.regex.Pattern;

public class PDStringUtils {
    /**
     * \x21 to \x7e is printable ASCII without the space.
     */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]{6,20}");
    private static final Pattern CUSTOM = Pattern.compile("[a-z][a-z0-9_]{5,19}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /**
     * This checks the format only; isCID checks the last character of the 18-character form.
     */
    private static final Pattern CID = Pattern.compile("\\d{15}|\\d{17}[\\dXx]");
    /**
     * Weights of the first 17 digits. The sum modulo 11 picks the check character from CID_CHECK:
     * 0 gives '1', 2 gives 'X'.
     */
    private static final int[] CID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CID_CHECK = "10X98765432";

    /** 6 to 20 visible ASCII characters, no spaces. */
    public static boolean isPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    /** A chosen account name: a letter, then 5 to 19 letters, digits or underscores. */
    public static boolean isCustom(String str) {
        return str != null && CUSTOM.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /** An account that can be registered here: an email address. */
    public static boolean isTwAccount(String str) {
        return isEmail(str);
    }

    /** An ID-card number: 15 digits, or 17 digits and the check character they give. */
    public static boolean isCID(String str) {
        if (str == null || !CID.matcher(str).matches()) {
            return false;
        }
        // 15-digit numbers have no check character, so the format alone decides.
        if (str.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (str.charAt(i) - '0') * CID_WEIGHTS[i];
        }
        // Both x and X are accepted.
        return Character.toUpperCase(str.charAt(17)) == CID_CHECK.charAt(sum % 11);
    }

    /**
     * The message for a server info code: the string pd_sdk_server_code_<code>, or the general
     * error text followed by the code when the code has none.
     */
    public static String getServerReturnCode(int code, Context context) {
        // 0 means no resource has that name, so the code has no message of its own.
        int id = ResourcesUtil.getString("pd_sdk_server_code_" + code);
        if (id != 0) {
            return context.getString(id);
        }
        return context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")) + " (" + code + ")";
    }
}
