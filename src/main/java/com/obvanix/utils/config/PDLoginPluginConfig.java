/*
 * A plain bean with a getter and setter for each field and no checks. Because it is Serializable,
 * it can be written whole into a stream or a Bundle.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * One login plugin's settings: its name (the plugin's package), whether it is used, its keys at
 * the provider, and reserve3 "1" to list it among the more-login buttons.
 */
public class PDLoginPluginConfig implements Serializable {
    /**
     * Every String field is null until its setter runs, and the setters store any value, null or
     * empty, as given.
     */
    private String PDLoginPluginName;
    /**
     * Starts false, so getPDLoginPluginUsed returns false until it is set to true.
     */
    private boolean PDLoginPluginUsed;
    private String PDLoginPluginAppId;
    private String PDLoginPluginAppKey;
    private String PDLoginPluginReserve1;
    private String PDLoginPluginReserve3;

    public String getPDLoginPluginName() {
        return PDLoginPluginName;
    }

    public void setPDLoginPluginName(String name) {
        PDLoginPluginName = name;
    }

    /**
     * The boolean getter uses the get prefix rather than is, so code that looks it up by name must
     * ask for getPDLoginPluginUsed.
     */
    public boolean getPDLoginPluginUsed() {
        return PDLoginPluginUsed;
    }

    public void setPDLoginPluginUsed(boolean used) {
        PDLoginPluginUsed = used;
    }

    public String getPDLoginPluginAppId() {
        return PDLoginPluginAppId;
    }

    public void setPDLoginPluginAppId(String appId) {
        PDLoginPluginAppId = appId;
    }

    public String getPDLoginPluginAppKey() {
        return PDLoginPluginAppKey;
    }

    public void setPDLoginPluginAppKey(String appKey) {
        PDLoginPluginAppKey = appKey;
    }

    public String getPDLoginPluginReserve1() {
        return PDLoginPluginReserve1;
    }

    public void setPDLoginPluginReserve1(String reserve1) {
        PDLoginPluginReserve1 = reserve1;
    }

    public String getPDLoginPluginReserve3() {
        return PDLoginPluginReserve3;
    }

    public void setPDLoginPluginReserve3(String reserve3) {
        PDLoginPluginReserve3 = reserve3;
    }
}
