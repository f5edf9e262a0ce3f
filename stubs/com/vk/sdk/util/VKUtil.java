package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the VK SDK's utilities: whether an app is installed on the device. */
public class VKUtil {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
