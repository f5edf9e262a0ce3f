package com.obvanix.sdk.channel.platform.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

/**
 * The game's platform settings from common.properties: app key and channel id (both required),
 * debug mode, orientation, share and official flags, ECID; any other key is a channel parameter.
 */
public class PlatformConfig {
    /**
     * Set by build. Until then getChannelParam returns null for every key.
     */
    private static Context sContext;

    private String appKey;
    private String channelId;
    private int debugMode;
    private boolean landscape;
    private String shareFlag;
    private String officalFlag;
    private String ecid;

    /** The config of the game's common.properties, or null when it lacks the app key or channel id. */
    public static PlatformConfig build(Activity activity) {
        // The application context is kept rather than the activity, so this static field does not
        // hold the screen alive. It is stored before the check, so channel parameters stay
        // readable even when build returns null.
        sContext = activity.getApplicationContext();
        PlatformConfig config = new PlatformConfig();
        config.appKey = getChannelParam("app_key");
        config.channelId = getChannelParam("channel_id");
        if (TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.channelId)) {
            PlatformLog.e("common.properties has no app_key or channel_id");
            return null;
        }
        // Only the exact text "1" turns debug on; "true", " 1" or a missing key leave it 0.
        config.debugMode = "1".equals(getChannelParam("debug_mode")) ? 1 : 0;
        // Any other value, or none, means not landscape; case is ignored.
        config.landscape = "landscape".equalsIgnoreCase(getChannelParam("orientation"));
        // Optional values become "" when missing, so these getters never return null on a built
        // config.
        config.shareFlag = valueOf(getChannelParam("share_flag"));
        config.officalFlag = valueOf(getChannelParam("offical_flag"));
        config.ecid = valueOf(getChannelParam("ecid"));
        return config;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /** The value of key in common.properties, or null when it is missing. */
    public static String getChannelParam(String key) {
        return sContext == null ? null : PropertiesUtil.getCommPro(sContext, key);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    /** 1 in debug mode (test servers, debug log), 0 otherwise. */
    public int getDebugMode() {
        return debugMode;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /** "1" when sharing is on. */
    public String getShareFlag() {
        return shareFlag;
    }

    /** "1" for the official (not a partner's) build of the game. */
    public String getOfficalFlag() {
        return officalFlag;
    }

    public String getEcid() {
        return ecid;
    }
}
