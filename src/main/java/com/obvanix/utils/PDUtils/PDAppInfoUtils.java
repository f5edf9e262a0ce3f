/*
 * Process-wide holder for SDK settings, reached through getInstance: pay user info, debug flag,
 * app key, channel ids, pay type, server domain area and SDK version strings. The fields are plain
 * and unsynchronized, and each setter simply overwrites its value.
 */
package com.obvanix.utils.PDUtils;

import com.obvanix.utils.config.PDPayUserInfo;

public class PDAppInfoUtils {

    /**
     * 单例模式
     */
    public static PDAppInfoUtils getInstance() {
        // The holder class loads on the first call, so the instance is created lazily. The JVM
        // runs class initialization once, even under concurrent calls.
        return PDAppInfoUtils.SingletonHolder.instance;
    }
    private static class SingletonHolder {
        private static PDAppInfoUtils instance = new PDAppInfoUtils();
    }

    /**
     * 注册Sdk使用的支付信息
     */
    private PDPayUserInfo mPayUserInfo = new PDPayUserInfo();

    /**
     * Returns the shared object itself, not a copy. Changes made through it are seen by every
     * caller until setPayUserInfo swaps in another object.
     */
    public PDPayUserInfo getPayUserInfo() {
        return mPayUserInfo;
    }

    public void setPayUserInfo(PDPayUserInfo payUserInfo) {
        mPayUserInfo = payUserInfo;
    }


    /**
     * 判断当前是否为测试模式
     */
    private Boolean PDDebugFlag =  false;

    /**
     * A boxed Boolean that starts false. setPDDebugFlag also accepts null, so this can return
     * null.
     */
    public Boolean getPDDebugFlag() {
        return PDDebugFlag;
    }

    public void setPDDebugFlag(Boolean PDDebugFlag) {
        this.PDDebugFlag = PDDebugFlag;
    }

    /**
     * 为项目分配的appkey。
     */
    private String PDAppKey;

    /**
     * Null until setPDAppKey is called. The other string fields start as empty strings, except the
     * domain area, which starts as "tw".
     */
    public String getPDAppKey() {
        return PDAppKey;
    }

    public void setPDAppKey(String PDAppKey) {
        this.PDAppKey = PDAppKey;
    }

    /**
     * 项目的渠道ID。
     */
    private String PDChannelId = "";

    public String getPDChannelId() {
        return PDChannelId;
    }

    public void setPDChannelId(String PDChannelId) {
        this.PDChannelId = PDChannelId;
    }

    /**
     * 项目的扩展渠道号
     */
    private String PDExChannelId = "";

    public String getPDExChannelId() {
        return PDExChannelId;
    }

    public void setPDExChannelId(String PDExChannelId) {
        this.PDExChannelId = PDExChannelId;
    }


    /**
     * 当前设备使用的支付方式。
     */
    private int PDPayType = 0;

    public int getPDPayType() {
        return PDPayType;
    }

    public void setPDPayType(int PDPayType) {
        this.PDPayType = PDPayType;
    }


    /**
     * 记录服务器接口域名所属地区
     */
    private String PDDoMainArea = "tw";

    public String getPDDoMainArea() {
        return PDDoMainArea;
    }

    public void setPDDoMainArea(String PDDoMainArea) {
        this.PDDoMainArea = PDDoMainArea;
    }


    /**
     * 记录当前sdk的版本号
     */
    private String PDSDKVersionName = "";

    public String getPDSDKVersionName() {
        return PDSDKVersionName;
    }

    public void setPDSDKVersionName(String PDSDKVersionName) {
        this.PDSDKVersionName = PDSDKVersionName;
    }

    private String PDSDKVersionCode = "";

    public String getPDSDKVersionCode() {
        return PDSDKVersionCode;
    }

    public void setPDSDKVersionCode(String PDSDKVersionCode) {
        this.PDSDKVersionCode = PDSDKVersionCode;
    }
}
