/*
 * Shows short toasts from literal text or from a string resource.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.widget.Toast;

public class PDPopMsg {

    public static void showMsg(Context context, String msg) {
        // Must be called on a thread with a Looper, usually the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the text of a string resource. */
    public static void showMsg(Context context, int resId) {
        showMsg(context, context.getString(resId));
    }
}
