package com.obvanix.sdk.channel.platform.core.callback;

/**
 * A listener the game adds to customer service: told when a customer-service page opens and closes.
 */
public interface PDCsmCallback {
    /**
     * url is the full page address, including the query with the player's ids.
     */
    void onPageOpened(String url);

    void onPageClosed(String url);
}
