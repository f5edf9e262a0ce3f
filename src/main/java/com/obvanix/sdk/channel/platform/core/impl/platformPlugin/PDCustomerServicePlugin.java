package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer service (CSM) for the player it serves: the customer-service page and the FAQ page,
 * each opened with the player's ids. Init and resume take the player of the last game start;
 * logout and switch user leave it serving no one. The listeners the game adds are told each page
 * opening and closing.
 */
public class PDCustomerServicePlugin {
    /**
     * Pages read this when they open. It starts as an empty player, so ids are empty before init.
     */
    private static ChannelGameInfo sPlayer = new ChannelGameInfo();
    private static final List<PDCsmCallback> sListeners = new ArrayList<>();

    public static void init(Activity activity, int debugMode) {
        // Holds the object InstanceCore had at this moment. If InstanceCore is later given a new
        // player, pages keep using this one until the next init or resume.
        sPlayer = InstanceCore.getGameInfo();
    }

    public static void onResume(Activity activity) {
        sPlayer = InstanceCore.getGameInfo();
    }

    public static void onPause(Activity activity) {
    }

    public static void logout(Activity activity) {
        // A fresh empty player rather than null, so pages opened after logout carry empty ids.
        sPlayer = new ChannelGameInfo();
    }

    public static void switchUser(Activity activity) {
        sPlayer = new ChannelGameInfo();
    }

    public static void callCustomerService(Activity activity) {
        open(activity, UrlParser.getInstance().getCustomerServiceHost(UrlParser.CS_LOGIN));
    }

    /** The FAQ page, on the customer-service web address. */
    public static void onCallCustomerServiceWeb(Activity activity) {
        open(activity, UrlParser.getInstance().getCustomerServiceWebUrl());
    }

    /**
     * Synchronized with removal and listeners(), so the list is never changed while it is being
     * copied. A listener added twice is told twice.
     */
    public static synchronized void addCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        sListeners.add(callback);
    }

    public static synchronized void removeCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        sListeners.remove(callback);
    }

    private static synchronized List<PDCsmCallback> listeners() {
        // A copy, so a listener may add or remove listeners while being told without breaking the
        // loop.
        return new ArrayList<>(sListeners);
    }

    private static void open(Activity activity, String page) {
        final String url = page + "?app_key=" + Uri.encode(InstanceCore.getConfig().getAppKey())
                + "&uid=" + Uri.encode(sPlayer.getGameUid()) + "&role_id=" + Uri.encode(sPlayer.getRoleId())
                + "&server_id=" + Uri.encode(sPlayer.getServerId());
        PlatformBaseWebActivity.CreateWebView(activity, new UserDefinedWebviewBaseImpl(activity, url, 0, 0, "", "") {
            @Override
            public void handleExit() {
                // The base handles the close first; then the listeners present at closing are
                // told.
                super.handleExit();
                for (PDCsmCallback listener : listeners()) {
                    listener.onPageClosed(url);
                }
            }
        });
        // Listeners hear of the opening after the web screen is asked for; the close may go later
        // to a different set of listeners.
        for (PDCsmCallback listener : listeners()) {
            listener.onPageOpened(url);
        }
    }
}
