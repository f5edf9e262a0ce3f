package com.obvanix.sdk.third.plugin;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl;
import com.obvanix.sdk.third.crash.impl.CrashServiceImpl;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * A third-party plugin of platform_third_plugin_list, by its name. This program has one: "bugly",
 * crash reporting, started at init and told the player at game start. Any other name is refused,
 * and the platform takes the empty plugin for it.
 */
public class ThirdPluginImpl extends ThirdPluginEmptyImpl {
    public static final String BUGLY = "bugly";

    public ThirdPluginImpl(String name) {
        // Case is ignored, so "Bugly" is accepted. Any other name throws from the constructor.
        if (!BUGLY.equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("no third plugin named " + name);
        }
    }

    @Override
    public void init(Activity activity, PlatformConfig platformConfig) {
        // Debug mode is on only when the config's debug mode is exactly 1.
        CrashServiceImpl.PDCrashInit(activity.getApplicationContext(), platformConfig.getDebugMode() == 1);
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        // The game uid becomes the user id on crash reports.
        CrashReport.setUserId(activity, gameInfo.getGameUid());
    }
}
