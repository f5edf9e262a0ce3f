package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.tools.DesUtil;

import org.json.JSONArray;

/**
 * A gateway answer as its caller takes it: the decoded text, or the goods list (a JSON array).
 */
public class ResultParserImpl {
    @SuppressWarnings("unchecked")
    public <T> T parse(String body, Class<T> resultType) throws Exception {
        String text = DesUtil.getPdxvReceiveString(body);
        // Only GoodsList gets structure. Any other resultType gets the decoded text, so it must be
        // String or the caller's cast fails.
        if (resultType == GoodsList.class) {
            // JSONArray throws on text that is not an array, and the caller gets that exception.
            return (T) new GoodsList(new JSONArray(text).toString());
        }
        return (T) text;
    }
}
