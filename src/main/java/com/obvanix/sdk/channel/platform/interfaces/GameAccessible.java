/*
 * Declares the whole platform API a game uses: accounts, payment, customer service, notifications,
 * permissions, region and language, web views, the PGV voice calls and device readings. Most
 * methods return void. A few answer directly: strings (doSetExtData, getPushToken, getChannelID,
 * getECID, UserLoginType, getSDKLangue, getSysCountry), booleans for availability, permission,
 * region and push checks, and ints for the screen offsets and signal strength.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;

import java.util.Map;

/**
 * The platform's API for the game; results come back through the game's OnHandleCallback.
 */
public interface GameAccessible {
    /**
     * Takes only a log flag here, while plugins and channels get a PlatformConfig in their init.
     */
    void init(Activity activity, boolean log);

    void login(Activity activity, boolean isAutoLogin);

    void loginWithType(Activity activity, String mType, boolean isAutoLogin);

    void logout(Activity activity);

    void exit(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    void zdcCenter(Activity activity);

    void userCenter(Activity activity);

    void floatWindow(Activity activity, boolean isShow, int x, int y);

    void switchUser(Activity activity);

    void goodsData(Activity activity);

    /**
     * customparams matches the field of the same name that NetworkPlatform.createOrder sends,
     * where null becomes an empty string.
     */
    void pay(Activity activity, GoodsItem goodsItem, String customparams);

    boolean apiAvailable(int api);

    /**
     * limitLevel is an int, while NetworkPlatform's limited order takes a JSONObject and reads its
     * limitType field.
     */
    void payWithLimit(Activity activity, int limitLevel, GoodsItem goodsItem, String customparams);

    void payHistoryActivity(Activity activity);

    /**
     * NetworkPlatform.requestBuyHistory numbers its pages from 1 and sends them as page and
     * page_size.
     */
    void payHistory(Activity activity, int page, int pageSize);

    void serviceCenter(Activity activity);

    void extCommonAPI(Activity activity, Bundle params);

    void getHost(Activity activity);

    void verifyToken(String url, Map<String, String> params);

    void resourceClear(Activity activity);

    /**
     * Returns a String, while PDThirdPluginManager's version of this call returns nothing.
     */
    String doSetExtData(Activity activity, String extData, String type);

    void clearLocalNotifications(Activity activity);

    void addLocalNotification(Activity activity, Bundle data);

    void doShare(Activity activity, String data);

    void doQQVIP(Activity activity);

    String getPushToken(Activity activity);

    void callCustomerService(Activity activity);

    void callCustomerServiceWeb(Activity activity);

    void addCustomerServiceListen(Activity activity, PDCsmCallback pdCsmCallback);

    void removeCustomerServiceListen(Activity activity, PDCsmCallback pdCsmCallback);

    String getChannelID(Activity activity);

    /**
     * Unlike apiAvailable's plain boolean, this and the other Boolean results are boxed, so a null
     * from an implementation would throw when the caller unboxes it.
     */
    Boolean getApiAvailable(Activity activity, int api);

    void getImagePath(Activity activity, int type, int typeItem);

    void doSaveImageToPhotoLibrary(Activity activity, String imagePath);

    void callWebView(Activity activity, String url, int fullScreen_flag, int notch_setting, String closeButtonName, String btnName);

    void WebInvestigation(Activity activity);

    void doStartQRLogin(Activity activity, String customParams);

    /**
     * The PGV calls here take no Activity, while VoiceServicePlugin's static counterparts each
     * take one.
     */
    void PGVLoop();

    void PGVSetMode(int nMold);

    void PGVStartRecording();

    void PGVCancelRecording();

    /**
     * VoiceServicePlugin's stop reports through callBackVoiceUpload, whose URL and id are the two
     * arguments of PGVPlayServerRecordedFile.
     */
    void PGVStopRecording();

    void PGVPlayServerRecordedFile(String strFileURL, String strFileID);

    void PGVStopPlayRecordedFile();

    /**
     * dwPrivilege matches the privilege that VoiceServicePlugin passes when joining a national
     * room. Its team room always joins with 0.
     */
    void PGVJoinNationalRoom(String strRoomID, int dwPrivilege);

    void PGVQuitRoom(String strRoomID);

    void PGVOpenMic();

    void PGVCloseMic();

    void PGVOpenSpeaker();

    void PGVCloseSpeaker();

    void PGVJoinTeamRoom(String strTeamRoomID);

    void PDPrintGameEvent(Activity activity, String eventID, String remarks);

    String getECID(Activity activity);

    void doBindGuest(Activity activity, String bindTypeList);

    void doUnbindGuest(Activity activity);

    String UserLoginType(Activity activity);

    void doOpenFBFanPage(Activity activity);

    void setSDKLangue(Activity activity, String langue);

    String getSDKLangue(Activity activity);

    String getSysCountry(Activity activity);

    Boolean isEuCountry(Activity activity);

    /**
     * callBackRequestPermission carries both permission and customParams back, so customParams can
     * tell one request from another.
     */
    Boolean requestPermission(Activity activity, String permission, String customParams);

    Boolean checkPermission(Activity activity, String permission, String customParams);

    void opencertification(Activity activity);

    void callStoreReview(Activity activity);

    Boolean checkSystemPushFlag(Activity activity);

    void getNoticeNodeState(Activity activity, String noticeNode);

    void openAppSetting(Activity activity);

    void doCheckGameForbidden(Activity activity);

    int getHorizontalOffset(Activity activity);

    int getVerticalOffset(Activity activity);

    int getSignalStrength(Activity activity);

    void reSetGuest(Activity activity);

    /**
     * OnHandleCallback's callBackGiftCardOwned reports the sku, and callBackPayGiftCard reports
     * the code and order id.
     */
    void payGiftCard(Activity activity, String params, String customparams);

    void bindPushAccountId(Activity activity, String accountId);
}
