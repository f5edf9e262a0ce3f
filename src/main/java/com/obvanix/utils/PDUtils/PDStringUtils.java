package com.obvanix.utils.PDUtils;

import android.content.Context;

public class PDStringUtils {

    /**
     * The message for a server info code: the string pd_sdk_server_code_<code>, or the general
     * error text followed by the code when the code has none.
     */
    public static String getServerReturnCode(int code, Context context) {
        int id = ResourcesUtil.getString("pd_sdk_server_code_" + code);
        if (id != 0) {
            return context.getString(id);
        }
        return context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")) + " (" + code + ")";
    }
}
