package com.obvanix.sdk.channel.platform.tools.outcutUtils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;

/**
 * How far the display's notch (cutout) reaches in from the left and from the top, in pixels; 0
 * without one, and below Android 10, which cannot tell.
 */
public class NotchScreenManager {
    private static final NotchScreenManager instance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return instance;
    }

    private DisplayCutout cutout(Activity activity) {
        // Display.getCutout needs Android 10. Before that the result is null, which reads as no
        // notch.
        return Build.VERSION.SDK_INT >= 29 ? activity.getWindowManager().getDefaultDisplay().getCutout() : null;
    }

    public int getHorizontalOffset(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        // Safe insets are in pixels and follow the current rotation.
        return cutout == null ? 0 : cutout.getSafeInsetLeft();
    }

    public int getVerticalOffset(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
