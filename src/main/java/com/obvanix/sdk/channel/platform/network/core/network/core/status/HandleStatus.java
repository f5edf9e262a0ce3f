package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * Where a request went and the HTTP status it got (0 when no answer came).
 */
public class HandleStatus {
    private final String url;
    private final int statusCode;

    public HandleStatus(String url, int statusCode) {
        this.url = url;
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Status first, then the URL. A status of 0 marks a request that got no answer.
        return statusCode + " " + url;
    }
}
