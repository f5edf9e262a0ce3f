/*
 * Singleton holding at most one ProgressDialog. showHud closes any previous dialog before opening
 * the next, so repeated calls never stack dialogs.
 */
package com.obvanix.utils.ProgressUtils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one waiting indicator of the SDK's screens.
 */
public class PDProgressHelper {
    private static final PDProgressHelper instance = new PDProgressHelper();
    private ProgressDialog mDialog;

    public static PDProgressHelper getInstance() {
        return instance;
    }

    public void showHud(Activity activity, String msg) {
        hideHud();
        // Indeterminate and not cancelable, so only hideHud removes it.
        mDialog = ProgressDialog.show(activity, null, msg, true, false);
    }

    public void hideHud() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
