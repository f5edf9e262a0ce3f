/*
 * Fans platform calls out to a list of third-party plugins through one shared instance.
 * setThirdPluginlAccessibleArrayList installs the list, and each public method wraps its arguments
 * in a lambda that each() applies to every plugin, on the caller's thread. The list is the only
 * state kept. Calls made before a list is set reach the initial empty list and do nothing. What a
 * plugin returns, such as doSetExtData's string, never reaches the caller.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each call to every third-party plugin of the list that init built, in its order.
 */
public class PDThirdPluginManager {
    /**
     * Created eagerly when the class loads, so getInstance always hands back this same object and
     * needs no locking.
     */
    private static final PDThirdPluginManager instance = new PDThirdPluginManager();
    /**
     * Starts as an empty list rather than null, so any call that comes before
     * setThirdPluginlAccessibleArrayList loops over nothing instead of throwing.
     */
    private List<ThirdPluginlAccessible> plugins = new ArrayList<>();

    public static PDThirdPluginManager getInstance() {
        return instance;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later changes the caller makes to that
     * list are what each() iterates. Passing null makes the next forwarded call throw
     * NullPointerException inside each().
     */
    public void setThirdPluginlAccessibleArrayList(ArrayList<ThirdPluginlAccessible> list) {
        plugins = list;
    }

    /**
     * A one-method callback, so every public method below is a single lambda naming the plugin
     * method and its arguments.
     */
    private interface Call {
        void on(ThirdPluginlAccessible plugin);
    }

    /**
     * Calls the plugins in list order. For a list [A, B], A gets the call before B. An exception
     * from one plugin leaves the loop, so plugins after it miss that call.
     */
    private void each(Call call) {
        for (ThirdPluginlAccessible plugin : plugins) {
            call.on(plugin);
        }
    }

    /**
     * Hands the same PlatformConfig object to every plugin.
     */
    public void init(Activity activity, PlatformConfig platformConfig) {
        each(plugin -> plugin.init(activity, platformConfig));
    }

    public void login(Activity activity, Boolean isAutoLogin) {
        each(plugin -> plugin.login(activity, isAutoLogin));
    }

    public void logout(Activity activity) {
        each(plugin -> plugin.logout(activity));
    }

    public void exit(Activity activity) {
        each(plugin -> plugin.exit(activity));
    }

    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        each(plugin -> plugin.gameStarted(activity, gameInfo));
    }

    public void zdcCenter(Activity activity) {
        each(plugin -> plugin.zdcCenter(activity));
    }

    public void userCenter(Activity activity) {
        each(plugin -> plugin.userCenter(activity));
    }

    public void floatWindow(Activity activity, boolean isShow, int x, int y) {
        each(plugin -> plugin.floatWindow(activity, isShow, x, y));
    }

    public void switchUser(Activity activity) {
        each(plugin -> plugin.switchUser(activity));
    }

    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
        each(plugin -> plugin.pay(activity, orderId, goodsItem));
    }

    public void serviceCenter(Activity activity) {
        each(plugin -> plugin.serviceCenter(activity));
    }

    public void extCommonAPI(Activity activity, Bundle params) {
        each(plugin -> plugin.extCommonAPI(activity, params));
    }

    public void resourceClear(Activity activity) {
        each(plugin -> plugin.resourceClear(activity));
    }

    /**
     * Each plugin's String result is thrown away here, so no plugin's answer reaches the caller.
     */
    public void doSetExtData(Activity activity, String extData, String type) {
        each(plugin -> plugin.doSetExtData(activity, extData, type));
    }

    public void onPrintAdGameEvent(Activity activity, String eventID, String remarks) {
        each(plugin -> plugin.onPrintAdGameEvent(activity, eventID, remarks));
    }

    public void onStart(Activity activity) {
        each(plugin -> plugin.onStart(activity));
    }

    public void onRestart(Activity activity) {
        each(plugin -> plugin.onRestart(activity));
    }

    public void onResume(Activity activity) {
        each(plugin -> plugin.onResume(activity));
    }

    public void onPause(Activity activity) {
        each(plugin -> plugin.onPause(activity));
    }

    public void onStop(Activity activity) {
        each(plugin -> plugin.onStop(activity));
    }

    public void onDestroy(Activity activity) {
        each(plugin -> plugin.onDestroy(activity));
    }

    /**
     * Every plugin sees every activity result, whatever its requestCode, and has to pick out its
     * own.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        each(plugin -> plugin.onActivityResult(activity, requestCode, resultCode, data));
    }

    /**
     * This and the two calls below carry no Activity, matching the plugin interface.
     */
    public void onNewIntent(Intent intent) {
        each(plugin -> plugin.onNewIntent(intent));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        each(plugin -> plugin.onConfigurationChanged(newConfig));
    }

    public void onSaveInstanceState(Bundle outState) {
        each(plugin -> plugin.onSaveInstanceState(outState));
    }
}
