/*
 * OnDoUpdate reads this install's versionCode, posts it to the gateway and compares it with the
 * version_code of the JSON answer. The callback learns only whether the check ran: an offered
 * update does not hold it back, because onSuccess follows as soon as the dialog is shown. offer
 * builds that dialog and the store intent.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The version check: the gateway names the newest version of the game; when it is newer than this
 * one, the player is offered the update, which opens the game's store page.
 */
public class PDPlatformUpdateManager {
    private static final PDPlatformUpdateManager instance = new PDPlatformUpdateManager();

    public static PDPlatformUpdateManager getInstance() {
        return instance;
    }

    public void OnDoUpdate(final Activity activity, final OnUpdateCallback callback) {
        final long current;
        try {
            // A failure here ends the check with onFailed, and no request is sent.
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            PlatformLog.e(e);
            callback.onFailed();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("version_code", String.valueOf(current));
        NetworkCenter.getInstance().post(UrlParser.getInstance().getGatewayURL(UrlParser.GET_NEW_VERSION_FROM_SERVER), params, String.class, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String result) {
                try {
                    JSONObject newest = new JSONObject(result);
                    // The newer version must be strictly greater. With current 105, an answer of
                    // 105 offers nothing and 106 offers the dialog. A missing version_name throws
                    // only in the second case, which then lands in onFailed.
                    if (newest.getLong("version_code") > current) {
                        offer(activity, newest.getString("version_name"));
                    }
                    // This runs while the dialog is still up. Neither of its buttons calls back.
                    callback.onSuccess();
                } catch (Exception e) {
                    PlatformLog.e(e);
                    // Reached when the answer is not JSON or lacks a field this check reads.
                    callback.onFailed();
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {
                // The error body and status are not examined; any failed request counts as a
                // failed check.
                callback.onFailed();
            }

            // Nothing is done here, since the callback is told in the two methods above.
            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {
            }
        });
    }

    private void offer(final Activity activity, String versionName) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(ResourcesUtil.getString("pd_sdk_update_msg"), versionName))
                .setPositiveButton(ResourcesUtil.getString("pd_sdk_update_confirm"), (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton(ResourcesUtil.getString("pd_sdk_update_later"), null)
                .show();
    }
}
