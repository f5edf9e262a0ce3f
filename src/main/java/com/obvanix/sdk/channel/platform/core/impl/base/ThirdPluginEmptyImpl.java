/*
 * Implements the whole third-party plugin interface with bodies that do nothing, so a caller can
 * call through it without checking whether a real plugin exists. It keeps no state, starts no
 * login, payment or UI, and sends no result to any callback; the only value it returns is an empty
 * string.
 */
package com.obvanix.sdk.channel.platform.core.impl.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

/**
 * The third-party plugin of a name this program does not know: it takes every call and does
 * nothing.
 */
public class ThirdPluginEmptyImpl implements ThirdPluginlAccessible {

    @Override
    public void init(Activity activity, PlatformConfig platformConfig) {
    }

    /**
     * Reports nothing back, so a caller waiting for a login result gets none from this plugin.
     */
    @Override
    public void login(Activity activity, Boolean isAutoLogin) {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void exit(Activity activity) {
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
    }

    @Override
    public void zdcCenter(Activity activity) {
    }

    @Override
    public void userCenter(Activity activity) {
    }

    @Override
    public void floatWindow(Activity activity, boolean isShow, int x, int y) {
    }

    @Override
    public void switchUser(Activity activity) {
    }

    /**
     * Neither the order id nor the goods item is touched, and no payment result follows.
     */
    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
    }

    @Override
    public void serviceCenter(Activity activity) {
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle params) {
    }

    @Override
    public void resourceClear(Activity activity) {
    }

    @Override
    public String doSetExtData(Activity activity, String extData, String type) {
        // Returns an empty string rather than null, so callers can use the result without a null
        // check.
        return "";
    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String eventID, String remarks) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * Activity results and intents are ignored, like the lifecycle calls above.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
