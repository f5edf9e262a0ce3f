package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvanix.pd.PDManager;

/**
 * SharedPreferences of the SDK. The user-info file holds the signed-in account's values.
 */
public class SPUtils {
    public static final String USER_INFO = "pd_user_info";

    private static SharedPreferences getUserInfo() {
        // Needs PDManager's context to be set already. The file is private to the app.
        return PDManager.getInstance().getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getMBI(Context context) {
        return context.getSharedPreferences("pd_mbi", Context.MODE_PRIVATE);
    }

    /** "succeed" once this device's activation was reported to the analytics. */
    public static String getActiveSP(Context context) {
        // Empty until setActiveSP stores a value.
        return getMBI(context).getString("active", "");
    }

    public static void setActiveSP(Context context, String value) {
        getMBI(context).edit().putString("active", value).apply();
    }

    /** The operator value kept for the analytics. */
    public static String getOpSP(Context context) {
        // Only read here; empty when nothing was stored.
        return getMBI(context).getString("operator", "");
    }

    public static String getUserInfoSP(String key) {
        // Gives "" for a key that was never set.
        return getUserInfo().getString(key, "");
    }

    public static void setUserInfoSP(String key, String value) {
        getUserInfo().edit().putString(key, value).apply();
    }
}
