package com.tencent.tauth;

/** Stand-in for the QQ SDK's session (not served here): keeps the token and open id it is given. */
public class Tencent {
    private String accessToken;
    private String openId;

    /**
     * The expiry is ignored here, unlike the QQ SDK, which keeps it.
     */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
