package com.obvanix.sdk.channel.platform.bean;

/**
 * The platform's goods list, kept as the JSON array text the game receives.
 */
public class GoodsList {
    private final String json;

    public GoodsList(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        // Returns the text as given, so printing or joining it yields the JSON itself.
        return json;
    }
}
