/*
 * Holds the token, open id and open name that a login plugin reports. Every field is null until
 * its setter runs, and nothing is checked.
 */
package com.obvanix.utils.config;

/**
 * What a login plugin got from its provider.
 */
public class PDThirdUserInfo {
    private String token;
    private String openId;
    private String openName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }
}
