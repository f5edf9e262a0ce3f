/*
 * Declares the calls a third-party plugin gets, and PDThirdPluginManager relays each one, one for
 * one, to every plugin in its list. The game jobs come first, then the lifecycle hooks of
 * LifeCycleAble without onRequestPermissionsResult. ChannelAccessible extends this interface, so a
 * channel gets the same calls plus its own two.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * A third-party plugin of the list in platform_third_plugin_list: told each game job and lifecycle
 * call that GameAccessImpl makes.
 */
public interface ThirdPluginlAccessible {
    /**
     * Gets the built PlatformConfig, not GameAccessible's log flag.
     */
    void init(Activity activity, PlatformConfig platformConfig);

    /**
     * A boxed Boolean, while GameAccessible's login takes a plain boolean.
     */
    void login(Activity activity, Boolean isAutoLogin);

    void logout(Activity activity);

    void exit(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    void zdcCenter(Activity activity);

    void userCenter(Activity activity);

    void floatWindow(Activity activity, boolean isShow, int x, int y);

    void switchUser(Activity activity);

    /**
     * Takes an order id instead of the game's customparams.
     */
    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    void serviceCenter(Activity activity);

    void extCommonAPI(Activity activity, Bundle params);

    void resourceClear(Activity activity);

    /**
     * A plugin's answer is dropped by PDThirdPluginManager.
     */
    String doSetExtData(Activity activity, String extData, String type);

    void onPrintAdGameEvent(Activity activity, String eventID, String remarks);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
