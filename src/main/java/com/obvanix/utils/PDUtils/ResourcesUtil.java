/*
 * Resolves resource ids by name at run time in the host app's package, so code needs no compiled R
 * references. Most lookups use the context set by init, while getLayout takes the caller's own
 * context.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Looks resources up by name in the host's package; init() gives it the context to look in.
 */
public class ResourcesUtil {
    /**
     * Static and null until init runs, so init must come before any lookup that goes through
     * getIdentifier.
     */
    private static Context mContext;

    private static class SingletonHolder {
        private static final ResourcesUtil instance = new ResourcesUtil();
    }

    public static ResourcesUtil getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the static field does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource has that name. PDStringUtils checks for that 0
        // and falls back to a general message.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public static int getString(String name) {
        return getIdentifier(name, "string");
    }

    public static int getLayout(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDimen(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public static Bitmap GetBitmapByName(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }
}
