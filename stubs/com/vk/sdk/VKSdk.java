package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.vk.sdk.api.VKError;

import signin.ProviderSignIn;

/**
 * Stand-in for the VK SDK (the served SDK does not take the code's fragment): login opens the
 * sign-in stand-in, and onActivityResult turns its answer into a VKAccessToken.
 */
public class VKSdk {
    private static final int VK_SDK_REQUEST_CODE = 0xf228;

    /**
     * This does nothing here, unlike the VK SDK, which sets itself up for the app.
     */
    public static void initialize(Context context) {
    }

    public static void login(Fragment fragment, String... scope) {
        fragment.startActivityForResult(ProviderSignIn.intent(fragment.getContext(), "vk"), VK_SDK_REQUEST_CODE);
    }

    /** Handles the answer of a VK login only; false for any other request. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            VKAccessToken token = new VKAccessToken();
            token.userId = data.getStringExtra(ProviderSignIn.EXTRA_NAME);
            token.accessToken = data.getStringExtra(ProviderSignIn.EXTRA_TOKEN);
            token.secret = data.getStringExtra(ProviderSignIn.EXTRA_ID);
            callback.onResult(token);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}
