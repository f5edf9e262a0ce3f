package com.obvanix.utils.PDUtils;

import android.content.Context;

/**
 * Looks resources up by name in the host's package; init() gives it the context to look in.
 */
public class ResourcesUtil {
    private static Context mContext;

    private static class SingletonHolder {
        private static final ResourcesUtil instance = new ResourcesUtil();
    }

    public static ResourcesUtil getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public static int getString(String name) {
        return getIdentifier(name, "string");
    }
}
