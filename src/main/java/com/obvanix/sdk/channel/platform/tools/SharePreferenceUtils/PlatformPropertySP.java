package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;

/**
 * The platform properties the server sends, kept in the preferences pd_platform_property.
 */
public class PlatformPropertySP {
    public static final String SP_NAME = "pd_platform_property";

    public static void SetValueFormSP(Context context, String key, String value) {
        // Written in the background by apply(). A null value removes the key.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
