package com.obvanix.sdk.channel.platform.network.impl;

import com.android.volley.VolleyError;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.tools.DesUtil;

import java.nio.charset.StandardCharsets;

/**
 * A failed request as its caller takes it: the decoded body the server sent with the failure (or
 * the failure's message when none came), and the error.
 */
public class ErrorParsableImpl {
    public String parseBody(VolleyError error) {
        // A failure with a response but no bytes, or with no response at all, falls back to the
        // failure's own text.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // Read as UTF-8; DesUtil returns it unchanged unless it starts with the encoded mark.
            return DesUtil.getPdxvReceiveString(new String(error.networkResponse.data, StandardCharsets.UTF_8));
        }
        return String.valueOf(error);
    }

    public HandleError parseError(VolleyError error) {
        // With no response there is no HTTP status, so 0 is used.
        return new HandleError(error.networkResponse == null ? 0 : error.networkResponse.statusCode, String.valueOf(error));
    }
}
