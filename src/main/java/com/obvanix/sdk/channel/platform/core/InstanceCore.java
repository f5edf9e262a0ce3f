package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;

/**
 * What the platform's parts share once init has run: the config, the channel and the player of
 * the last game start.
 */
public class InstanceCore {
    /**
     * Both are null until init sets them; the getters return whatever was last set, with no check.
     */
    private static PlatformConfig config;
    private static ChannelAccessible channelAccessible;
    /**
     * Starts as an empty player, so readers get empty ids rather than null before the first game
     * start.
     */
    private static ChannelGameInfo gameInfo = new ChannelGameInfo();

    public static PlatformConfig getConfig() {
        return config;
    }

    public static void setConfig(PlatformConfig platformConfig) {
        config = platformConfig;
    }

    public static ChannelAccessible getChannelAccessible() {
        return channelAccessible;
    }

    public static void setChannelAccessible(ChannelAccessible channel) {
        channelAccessible = channel;
    }

    public static ChannelGameInfo getGameInfo() {
        return gameInfo;
    }

    public static void setGameInfo(ChannelGameInfo info) {
        gameInfo = info;
    }

    /** Whether the player is a QQ VIP; no QQ login runs in this program, so never. */
    public static boolean isQQVIP() {
        return false;
    }
}
