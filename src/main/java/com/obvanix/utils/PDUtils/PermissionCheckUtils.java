package com.obvanix.utils.PDUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions, asked on the activity given last: the platform's own (at init or login, with
 * a callback; a denial offers the app's settings page) and those the game asks for (the answer goes
 * to the game through PlatformCallbackHandle).
 */
public class PermissionCheckUtils {
    /**
     * Request codes kept apart from the platform's own requestCode, so the game's answer can be
     * told apart.
     */
    public static final int REQUEST_GAME_PERMISSION = 1987101406;
    public static final int REQUEST_SETTINGS = 1987101409;
    /**
     * There is one instance per process. The pending request lives in its fields, so a second
     * request before the answer replaces the first.
     */
    private static final PermissionCheckUtils instance = new PermissionCheckUtils();
    private Activity mActivity;
    private int mRequestCode;
    private String mPermissionType;
    private String mWarning;
    private CheckLoginPermissionCallback mCallback;
    private String mGamePermission;
    private String mGameCustomParams;

    /** Told how a request of the platform's permissions ended. */
    public interface CheckLoginPermissionCallback {
        void onSuccess(String result);

        void onFailed(String result);

        /** The player chose to grant it on the settings page, which opens now. */
        void onPermissionSetting(String permission, String result);

        /** The player came back from the settings page without granting it. */
        void onPermissionSettingExit(String result, String permission);
    }

    public static PermissionCheckUtils getInstance() {
        return instance;
    }

    public void initPermissionUtils(Activity activity) {
        // Must be called before any platform request: the checks, toasts, dialog and settings page
        // use this activity.
        mActivity = activity;
    }

    private boolean granted(Activity activity, String permission) {
        // Below API 23, permissions are granted at install, so every one counts as granted.
        return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permissions of the comma-separated list not granted yet. */
    private String[] missing(String permissionType) {
        List<String> missing = new ArrayList<>();
        if (!TextUtils.isEmpty(permissionType)) {
            for (String permission : permissionType.split(",")) {
                // Names are trimmed, so "a, b" works.
                if (!granted(mActivity, permission.trim())) missing.add(permission.trim());
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Asks for the permissions of permissionType (comma-separated) not granted yet, showing the tips
     * while the system asks; with none missing, the callback hears success at once.
     */
    public void checkAndrequestPermissionWithType(String tips, String warning, int requestCode, String permissionType, CheckLoginPermissionCallback callback) {
        String[] missing = missing(permissionType);
        if (missing.length == 0) {
            // Answered at once; none of the fields below is set.
            callback.onSuccess("granted");
            return;
        }
        // Kept for the answer: onRequestPermissionsResult matches mRequestCode, and the return
        // from settings checks mPermissionType again.
        mRequestCode = requestCode;
        mPermissionType = permissionType;
        mWarning = warning;
        mCallback = callback;
        Toast.makeText(mActivity, tips, Toast.LENGTH_LONG).show();
        mActivity.requestPermissions(missing, requestCode);
    }

    /** The system's answer: granted goes on; a denial shows the warning, with settings or cancel. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_GAME_PERMISSION) {
            // Only the first result counts. An empty array, as an interrupted request gives,
            // counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            PlatformCallbackHandle.callBackRequestPermission(granted ? Result.SUCCESS : Result.FAILED, mGamePermission, mGameCustomParams);
            return;
        }
        // Answers to other requests, or answers that come before any platform request, are
        // ignored.
        if (mCallback == null || requestCode != mRequestCode) {
            return;
        }
        String denied = null;
        for (int i = 0; i < grantResults.length; i++) {
            // When several are denied, the last one is reported.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied = permissions[i];
        }
        if (denied == null) {
            mCallback.onSuccess("granted");
            return;
        }
        final String permission = denied;
        // The dialog cannot be cancelled, so the player must pick settings or cancel.
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(mWarning)
                .setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_setting"), (dialog, which) -> {
                    // The callback hears of it before the settings page opens. The return comes to
                    // onActivityResult with REQUEST_SETTINGS.
                    mCallback.onPermissionSetting(permission, "setting");
                    mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", mActivity.getPackageName(), null)), REQUEST_SETTINGS);
                })
                .setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_cancel"), (dialog, which) -> mCallback.onFailed("denied " + permission))
                .show();
    }

    /** Back from the settings page: the permissions are granted now, or the player left without. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The settings page's resultCode says nothing about the grants, so they are checked again.
        if (requestCode != REQUEST_SETTINGS || mCallback == null) {
            return;
        }
        String[] missing = missing(mPermissionType);
        if (missing.length == 0) {
            mCallback.onSuccess("granted");
        } else {
            // Reports the first permission still missing.
            mCallback.onPermissionSettingExit("denied", missing[0]);
        }
    }

    /** Whether the game's permission is granted; if not, it is asked for and the answer comes later. */
    public Boolean GamecheckAndrequestPermissionWithType(Activity activity, String permission, String customParams) {
        // When it is granted, nothing is asked and no answer follows.
        if (granted(activity, permission)) {
            return true;
        }
        // Kept to hand back with the answer. A second game request before the answer replaces
        // them.
        mGamePermission = permission;
        mGameCustomParams = customParams;
        activity.requestPermissions(new String[]{permission}, REQUEST_GAME_PERMISSION);
        return false;
    }

    public Boolean GamecheckPermissionWithType(Activity activity, String permission, String customParams) {
        // Only checks: nothing is asked and no answer follows.
        return granted(activity, permission);
    }
}
