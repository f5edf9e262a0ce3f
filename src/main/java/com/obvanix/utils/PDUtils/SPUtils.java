package com.obvanix.utils.PDUtils;

import android.content.Context;

import com.obvanix.pd.PDManager;

/**
 * SharedPreferences of the SDK. The user-info file holds the signed-in account's values.
 */
public class SPUtils {
    public static final String USER_INFO = "pd_user_info";

    public static String getUserInfoSP(String key) {
        return PDManager.getInstance().getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(key, "");
    }
}
