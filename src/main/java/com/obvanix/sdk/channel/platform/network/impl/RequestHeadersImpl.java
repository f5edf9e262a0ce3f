package com.obvanix.sdk.channel.platform.network.impl;

import android.content.Context;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of every gateway request: the app key, the channel, the device and the http key
 * (empty until the gateway gave one).
 */
public class RequestHeadersImpl {
    public Map<String, String> getHeaders(Context context) {
        // A new map on every call, so a caller may change it without touching other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("pd-app-key", InstanceCore.getConfig().getAppKey());
        headers.put("pd-channel-id", InstanceCore.getConfig().getChannelId());
        headers.put("pd-device-id", SystemUtils.getDeviceId(context));
        // Until the gateway has given a key, the header is sent empty rather than null.
        headers.put("pd-http-key", NetworkPlatform.getHttpKey() == null ? "" : NetworkPlatform.getHttpKey());
        return headers;
    }
}
