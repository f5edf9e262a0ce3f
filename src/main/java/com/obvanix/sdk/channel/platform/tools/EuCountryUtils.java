/*
 * One shared instance does the check on each call. The country test and the stored "agreed" flag
 * in the preferences pd_sdk_gdpr settle it at once. Otherwise a dialog waits for the player, and
 * the callback runs from its buttons.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * The EU data-protection (GDPR) consent: a player outside the EU goes straight on; one in the EU is
 * asked once, and goes on only on consent, which is kept.
 */
public class EuCountryUtils {
    private static final EuCountryUtils instance = new EuCountryUtils();

    public static EuCountryUtils getInstance() {
        return instance;
    }

    public void checkEUCountry(Activity activity, final OnHandleGPDRCallback callback) {
        final SharedPreferences sp = activity.getSharedPreferences("pd_sdk_gdpr", Context.MODE_PRIVATE);
        // A player outside the EU is never asked and nothing is stored for them; an EU player who
        // agreed before goes on without a dialog.
        if (!LangueManager.isEuCountry(activity) || sp.getBoolean("agreed", false)) {
            callback.onSuccess();
            return;
        }
        // The dialog cannot be cancelled, so it closes only through a button and each way ends in
        // a callback. Refusing stores nothing, so the next call asks again.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(ResourcesUtil.getString("pd_sdk_gdpr_msg"))
                .setPositiveButton(ResourcesUtil.getString("pd_sdk_gdpr_agree"), (dialog, which) -> {
                    // Stored before onSuccess, so any later call skips the dialog.
                    sp.edit().putBoolean("agreed", true).apply();
                    callback.onSuccess();
                })
                .setNegativeButton(ResourcesUtil.getString("pd_sdk_gdpr_refuse"), (dialog, which) -> callback.onFailed())
                .show();
    }
}
