package com.obvanix.utils.PDUtils;

import android.app.Activity;

/**
 * Runtime permissions of the SDK's screens, asked on the activity given last.
 */
public class PermissionCheckUtils {
    private static final PermissionCheckUtils instance = new PermissionCheckUtils();
    private Activity mActivity;

    public static PermissionCheckUtils getInstance() {
        return instance;
    }

    public void initPermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /** The answer to a permission request; no request of the PD screens waits for one. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
