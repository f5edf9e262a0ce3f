/*
 * Declares the contract that a platform service implementation offers to the game: payment, login
 * and account binding, customer service and web views, voice recording, device and locale queries,
 * permissions, local notifications, event logging, and forwarding of Android lifecycle events. The
 * interface holds no state and no implementations, so call order and behaviour rest with the
 * implementing class. init is the only method that receives an OnGameHandleCallback. The lifecycle
 * methods at the end mirror the framework callbacks of the same names, so a host activity can pass
 * each event on.
 */
package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

public interface PdPlatformServiceInterface {

    /**
     * amount is a String while nativeAmount is a double, and currency is an int here. The
     * declaration fixes no relation between these values, so each implementation decides which one
     * it uses.
     */
    public void pay(String amount,String uid,int currency,String iapId,String orderId,double nativeAmount,String token);
    public void payGiftCard(Activity activity,String cpOrderId,String money);
    /**
     * The types differ from pay: currency is a String and outTradeND is an int, so callers must
     * convert their values to match this signature.
     */
    public void payWithLimit(Activity act, int outTradeND, String currency, int payChannel, String totalAmount, String productID, double nativePrice, String iapId, String token);
    public void exit();

    public void login(String serverId);
    public String getPushToken();

    public void doOpenFBFanPage(Activity act);

    /**
     * Returns a boxed Boolean, so an implementation may return null as well as true or false, and
     * a caller that unboxes the result must allow for that.
     */
    public Boolean getApiAvailable(Activity activity,int payChannel);

    public void doOpenRequestReview(Activity act);

    public void userCenter();
    public void doQQVIP(Activity activity);
    public void callCustomerService(Activity act);
    public void callCustomerServiceWeb(Activity act);
    public void doStartQRLogin(String params);
    public String doSetExtData(String roleID, String dataType);
    public void callWebView(Activity act, String strTitle, int width, int height, String webUrl, String extra);
    /**
     * signTime is a boxed Long and can be null, while every other numeric argument here is a
     * primitive int.
     */
    public void gameStarted(String groupId,String serverName,String roleName,String level,String playerId, String serverId, int callBack, String siteId, int channelId, String gsSign, Long signTime);
    public void WebInvestigation();
    public void PGVStartRecording();
    public void PGVStopRecording();
    public void PGVCancelRecording();
    public void PGVPlayServerRecordedFile(String open_id,String file_id);
    public void PGVStopPlayRecordedFile();
    public void PGVLoop();
    public void PGVSetMode(int mode);
    public void getProductsList();
    public String UserLoginType(Activity act);
    public void doUnbindGuest(Activity act);
    public void reSetGuest(Activity act);
    public void doBindGuest(Activity act, String ticket);
    public void setSDKLangue(String language);
    public String getECID(Activity act);
    public void logout(String extra);
    public String getChannelID(Activity act);
    public String GetDeviceID();
    public String getSysCountry();
    public String getSysLangue();
    public void doSaveImageToPhotoLibrary(Activity act,String dataStr);
    public void doShare(String dataStr);
    /**
     * checkPermission and requestPermission also return a boxed Boolean, so the same null rule
     * applies to their results.
     */
    public Boolean checkPermission(Activity activity, String type, String permissionName);
    public Boolean requestPermission(Activity activity, String type, String permissionName);
    public int getHorizontalOffset(Activity activity);
    public int getVerticalOffset(Activity activity);
    public int getSignalStrength(Activity activity);
    public void addLocalNotification(String identifier,String title,String body,String date,String repeat);
    public void clearLocalNotifications();
    public void getNoticeNodeState(Activity act, int SyncCode,String openUrl);

    public void init(Activity activity, boolean isDebug, OnGameHandleCallback callback);
    public void printGameEventLog(String eventName,String eventParam);

    /**
     * Each lifecycle method below takes the same arguments as the matching Activity callback, so a
     * host can hand its own parameters straight through. onSaveInstanceState, onNewIntent,
     * onRequestPermissionsResult and onConfigurationChanged receive no Activity.
     */
    public void onStart(Activity activity);
    public void onResume(Activity activity);

    public void onPause(Activity activity);
    public void onStop(Activity activity);
    public void onDestroy(Activity activity);
    public void onSaveInstanceState(Bundle outState);
    public void onRestart(Activity activity);
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public void onNewIntent(Intent intent);
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    public void onConfigurationChanged(Configuration newConfig);

}
