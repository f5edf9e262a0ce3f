package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.network.UrlParser;

/**
 * The platform's questionnaire page for the game and the player of the last game start.
 */
public class QuestionWebviewBaseImpl extends UserDefinedWebviewBaseImpl {
    public QuestionWebviewBaseImpl() {
        // Reads the config and the player once, at construction. InstanceCore's config must
        // already be set, and a later game start does not change this page.
        super(null, UrlParser.getInstance().getBaseWebUrl() + UrlParser.GEI_BASE_WEBVIEW
                + "?app_key=" + Uri.encode(InstanceCore.getConfig().getAppKey())
                + "&uid=" + Uri.encode(InstanceCore.getGameInfo().getGameUid()), 0, 0, "", "");
    }
}
