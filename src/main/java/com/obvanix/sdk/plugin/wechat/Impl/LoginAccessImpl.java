/*
 * Signs users in and shares content through WeChat's OpenSDK. init builds and registers the
 * IWXAPI, hands it to the PDWXEntryManager singleton, and pushes that manager into the host app's
 * WXEntryActivity by reflection. doLogin sends an auth request and leaves the reply to that
 * manager, which holds the login callback. doshare stores the share info and callback in fields,
 * then routes by platform (chat or Moments) and by share type to one of the wx_*_share methods;
 * each builds a WXMediaMessage and sends it. WeChat's replies reach the app through the entry
 * activity, so the fragment and lifecycle hooks here stay empty.
 */
package com.obvanix.sdk.plugin.wechat.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.io.File;

public class LoginAccessImpl implements LoginPluginInterface {
    /**
     * Values of getSharePlatform: 1 sends to a single chat (WXSceneSession) and 2 to Moments
     * (WXSceneTimeline); doshare does nothing for any other value.
     */
    public static final int ST_WECHAT_PLATFORM = 1;
    public static final int ST_WECHATMOMENTS_PLATFORM = 2;
    /**
     * Side in pixels of the square thumbnail made from the share image; a 640x480 picture becomes
     * 80x80, with its aspect ratio ignored.
     */
    private static final int THUMB_SIZE = 80;
    /**
     * Set by doshare and read by the wx_*_share methods; each call to doshare overwrites both.
     */
    OnShareCallback mOnShareCallback;
    PDShareInfo myPdShareInfo;
    /**
     * Created in init; every login and share path calls it, so init must come first or those paths
     * hit a null reference.
     */
    private IWXAPI api;
    private Activity mActvity;
    private PDLoginPluginConfig mLoginCofig;
    private ThirdLoginCallback mThirdCallback;
    private String wx_app_id;

    @Override
    public void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        mThirdCallback = thirdLoginCallback;
        mActvity = fragment.getActivity();
        // The manager gets the callback before the request goes out, because the manager is what
        // receives WeChat's auth reply.
        PDWXEntryManager.getInstance().setLoginCallback(mThirdCallback);
        try {
            if (api.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo"; // 获取用户身份信息。若申请其他权限，这里需要对应修改scope字段
                // WeChat sends this state string back with its reply, which lets the reply be
                // matched to this request.
                req.state = "wechat_pd_auth";
                boolean br = api.sendReq(req);
                // A false return means the request could not be handed to WeChat; it is reported
                // with failure code 3, the same code used when WeChat is not installed.
                if (br == false) {
                    mThirdCallback.onFailed(3, new PDThirdUserInfo());
                }
            } else {
                PDLog.e("未安装微信！");
                Toast.makeText(mActvity, mActvity.getString(ResourcesUtil.getString("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
                mThirdCallback.onFailed(3, new PDThirdUserInfo());
            }

        } catch (Exception e) {
            // Any exception, such as api still being null because init never ran, is reported as
            // failure code 1.
            PDLog.e(e);
            mThirdCallback.onFailed(1, new PDThirdUserInfo());
        }

    }


    @Override
    public void init(android.content.Context context, boolean isDebug, Bundle bundle) {
        // The bundle must hold a PDLoginPluginConfig under this key, or the next line throws; the
        // WeChat app id comes from getPDLoginPluginAppId.
        mLoginCofig = (PDLoginPluginConfig) bundle.getSerializable("pdloginpluginconfig");
        wx_app_id = mLoginCofig.getPDLoginPluginAppId();

        // The api is registered before it reaches the manager, so the manager never holds an
        // unregistered instance.
        api = WXAPIFactory.createWXAPI(context, wx_app_id, true);
        // 将应用_id注册到微信
        api.registerApp(wx_app_id);
        PDWXEntryManager.getInstance().initManager(api);
        //主动设置一次
        setWxEntryManager(context);
    }




    // 通过反射把管理器设置到应用的 WXEntryActivity
    public void setWxEntryManager(Context myContext) {
        String Packagename = myContext.getPackageName();
        String WxEntryPathname = ".wxapi.WXEntryActivity";
        // For example, the package "com.example.game" gives
        // "com.example.game.wxapi.WXEntryActivity", the class looked up by reflection.
        String WXACtivityname = Packagename + WxEntryPathname;
        String MethodName = "setManager";
        try {
            // Calls that class's static setManager(PDWXEntryManager); if the class or method is
            // missing, the exception is only logged and init carries on.
            BaseMethod.invokeStaticMethod(WXACtivityname, MethodName, new Object[]{PDWXEntryManager.getInstance()}, PDWXEntryManager.class);
        } catch (Exception e) {
            PDLog.e("设置微信的setManager失败");
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initThirdOnFragment(DialogFragment fragment) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void doLogout(Activity activity) {

    }

    public void doshare(Activity activity, PDShareInfo pdShareInfo, OnShareCallback onShareCallback) {
        //设置回调
        PDWXEntryManager.getInstance().setOnShareCallback(onShareCallback);
        // The share callback goes to the manager before anything is sent, because the manager sees
        // WeChat's reply.
        mActvity = activity;
        myPdShareInfo = pdShareInfo;
        mOnShareCallback = onShareCallback;
        // Platform 1 shares to a chat and 2 to Moments; any other value returns without sending a
        // request or calling the callback.
        switch (pdShareInfo.getSharePlatform()) {
            case ST_WECHAT_PLATFORM:
                dowechat();
                break;
            case ST_WECHATMOMENTS_PLATFORM:
                dowechatmoments();
                break;

            default:
                break;
        }
    }

    /**
     * 分享类型
     */
    public class PDshareType {
        // 0 自动设置
        public static final int AUTO_SHARE = 0;
        // 1 发布文字
        public static final int TEXT_SHARE = 1;
        // 2 播放图片
        public static final int PHOTO_SHARE = 2;
        // 3 分享网页连接
        public static final int WEBURL_SHARE = 3;
        // 4 分享软件或者游戏
        public static final int APP_SHARE = 4;
        // 5 分享音乐
        public static final int MUSIC_SHARE = 5;
        // 6 分享视频
        public static final int VIDEO_SHARE = 6;
        // 7 分享文件
        public static final int FILE_SHARE = 7;
    }

    private void dowechatmoments() {
        // When WeChat is missing, only a toast is shown on the UI thread and the share callback is
        // not called. Share types other than text, photo, web URL, music and video match no case,
        // so they send nothing and call nothing.
        if (api.isWXAppInstalled() == false) {
            mActvity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActvity, mActvity.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_install_wechat")), Toast.LENGTH_LONG).show();
                    return;
                }
            });

        } else
            switch (myPdShareInfo.getShareType()) {
                case PDshareType.TEXT_SHARE:
                    // The argument 2 selects the Moments scene in the wx_*_share methods.
                    wx_text_share(2);
                    break;
                case PDshareType.PHOTO_SHARE:
                    wx_imgage_share(2);
                    break;
                case PDshareType.WEBURL_SHARE:
                    wx_webpage_share(2);
                    break;
                case PDshareType.MUSIC_SHARE:
                    wx_music_share(2);
                    break;
                case PDshareType.VIDEO_SHARE:
                    wx_video_share(2);
                    break;
            }

    }

    private void dowechat() {
        // Same routing as dowechatmoments, except that every share type here targets a single
        // chat.
        if (api.isWXAppInstalled() == false) {
            mActvity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActvity, mActvity.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_install_wechat")), Toast.LENGTH_LONG).show();
                    return;
                }
            });

        } else
            switch (myPdShareInfo.getShareType()) {
                case PDshareType.TEXT_SHARE:
                    // The argument 1 selects the single-chat scene.
                    wx_text_share(1);
                    break;
                case PDshareType.PHOTO_SHARE:
                    wx_imgage_share(1);
                    break;
                case PDshareType.WEBURL_SHARE:
                    wx_webpage_share(1);
                    break;
                case PDshareType.MUSIC_SHARE:
                    wx_music_share(1);
                    break;
                case PDshareType.VIDEO_SHARE:
                    wx_video_share(1);
                    break;
            }
    }


    /**
     * 分享文字
     *
     * @param wx_type wx(1) wxmoments(2)
     */
    private void wx_text_share(int wx_type) {
        // The same text fills both the text object and the message description; this share type
        // needs no image file.
        WXTextObject textObj = new WXTextObject();
        textObj.text = myPdShareInfo.getText();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = myPdShareInfo.getText();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // wx_type 1 maps to WXSceneSession and 2 to WXSceneTimeline; other values leave the scene
        // unset here.
        if (wx_type == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else
            if (wx_type == 2) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

        // Only a false return triggers the failure callback, with code 2; a true return only means
        // the request was handed over, and no success is reported here.
        boolean res = api.sendReq(req);
        if (false == res) {
            mOnShareCallback.onFailed(2, "分享失败");
        }
    }

    /**
     * 分享图片
     *
     * @param wx_type wx(1) wxmoments(2)
     */
    private void wx_imgage_share(int wx_type) {
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        // A missing image file only shows a toast that includes the path; no share callback runs.
        if (file.exists() == false) {
            String tip = mActvity.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mActvity, tip + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
        } else {
            // decodeFile returns null for an unreadable or non-image file, which is reported as
            // code 2.
            Bitmap bmp = BitmapFactory.decodeFile(Path);
            if (bmp == null) {
                mOnShareCallback.onFailed(2, "分享失败");
                return;
            }
            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.title = myPdShareInfo.getTitle();
            msg.description = myPdShareInfo.getText();

            msg.mediaObject = imgObj;


            // The full bitmap goes into the image object, while the 80x80 scaled copy becomes the
            // thumbnail bytes.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            msg.mediaObject.checkArgs();
            msg.mediaObject.serialize(new Bundle());


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            if (wx_type == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else
                if (wx_type == 2) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
            boolean res = api.sendReq(req);
            if (false == res) {

                mOnShareCallback.onFailed(2, "分享失败");

                req.checkArgs();
                req.toBundle(new Bundle());
            }
        }
    }

    /**
     * 分享网页
     *
     * @param wx_type wx(1) wxmoments(2)
     */
    private void wx_webpage_share(int wx_type) {
        // Web page shares also require the image file, here only as the source of the thumbnail.
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (file.exists() == false) {
            String tip = mActvity.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mActvity, tip + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
        } else {

            WXWebpageObject webpage = new WXWebpageObject();
            // The shared link comes from getUrl(); the image path supplies only the preview
            // picture.
            webpage.webpageUrl = myPdShareInfo.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = myPdShareInfo.getTitle();
            msg.description = myPdShareInfo.getText();

            Bitmap bmp = BitmapFactory.decodeFile(Path);
            if (bmp == null) {
                mOnShareCallback.onFailed(2, "分享失败");
                return;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            // The source bitmap is recycled once it is scaled, since only the thumbnail is used
            // after this; an image already of the thumbnail's size is the thumbnail itself.
            if (thumbBmp != bmp) {
                bmp.recycle();
            }

            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            msg.mediaObject.checkArgs();
            msg.mediaObject.serialize(new Bundle());


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            if (wx_type == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else
                if (wx_type == 2) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
            boolean res = api.sendReq(req);
            if (false == res) {
                mOnShareCallback.onFailed(2, "分享失败");
                req.checkArgs();
                req.toBundle(new Bundle());
            }
        }
    }


    /**
     * 分享音乐
     *
     * @param wx_type wx(1) wxmoments(2)
     */
    private void wx_music_share(int wx_type) {

        // As with web pages, the image file is required only for the thumbnail, and a missing file
        // shows a toast without calling back.
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (file.exists() == false) {
            String tip = mActvity.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mActvity, tip + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
        } else {

            WXMusicObject music = new WXMusicObject();
            // The music link comes from getUrl().
            music.musicUrl = myPdShareInfo.getUrl();
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = myPdShareInfo.getTitle();
            msg.description = myPdShareInfo.getText();

            Bitmap bmp = BitmapFactory.decodeFile(Path);
            if (bmp == null) {
                mOnShareCallback.onFailed(2, "分享失败");
                return;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            // Both bitmaps are recycled once their bytes are in thumbData, since neither is used
            // after this point.
            bmp.recycle();
            thumbBmp.recycle();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            if (wx_type == 1) {

                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (wx_type == 2) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            boolean res = api.sendReq(req);
            if (false == res) {
                mOnShareCallback.onFailed(2, "分享失败");
                req.checkArgs();
                req.toBundle(new Bundle());
            }
        }
    }

    /**
     * 分享视频
     *
     * @param wx_type wx(1) wxmoments(2)
     */
    private void wx_video_share(int wx_type) {

        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (file.exists() == false) {
            String tip = mActvity.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mActvity, tip + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
        } else {

            WXVideoObject video = new WXVideoObject();
            // The video link comes from getUrl(); the thumbnail is handled the same way as in the
            // web page share.
            video.videoUrl = myPdShareInfo.getUrl();

            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = myPdShareInfo.getTitle();
            msg.description = myPdShareInfo.getText();

            Bitmap bmp = BitmapFactory.decodeFile(Path);
            if (bmp == null) {
                mOnShareCallback.onFailed(2, "分享失败");
                return;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            if (thumbBmp != bmp) {
                bmp.recycle();
            }
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            if (wx_type == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else
                if (wx_type == 2) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }

            boolean res = api.sendReq(req);
            if (false == res) {
                mOnShareCallback.onFailed(2, "分享失败");
                req.checkArgs();
                req.toBundle(new Bundle());
            }
        }
    }

    private String buildTransaction(String type) {
        // Joins the type with the current time in milliseconds; for example, "video" at 1234 ms
        // gives "video1234", and a null type gives just the number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
