package com.obvanix.pd.config;

/**
 * The PD channel's settings, read from common.properties by PDManager.init.
 */
public class PDInfo {
    /**
     * Fields stay null or false until set. The app key goes into the body of every register
     * request.
     */
    private String appKey;
    private String channelId;
    private String ECID;
    private String qqKey;
    private String baseUrl;
    private boolean debugMoudle;
    private boolean bAutoLogin;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getECID() {
        return ECID;
    }

    public void setECID(String ECID) {
        this.ECID = ECID;
    }

    public String getQqKey() {
        return qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    /**
     * The address that PDHttpContants builds the account, activity, user-center and pay URLs on.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean getDebugMoudle() {
        return debugMoudle;
    }

    public void setDebugMoudle(boolean debugMoudle) {
        this.debugMoudle = debugMoudle;
    }

    /** Whether the last account logs in again by itself when it saved a token. */
    public boolean isbAutoLogin() {
        return bAutoLogin;
    }

    public void setbAutoLogin(boolean bAutoLogin) {
        this.bAutoLogin = bAutoLogin;
    }
}
