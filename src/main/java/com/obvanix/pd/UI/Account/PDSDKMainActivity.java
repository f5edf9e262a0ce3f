/*
 * Hosts the SDK's dialog fragments. The int "content" extra of the launching intent picks a flow:
 * login, user center, payment, QR confirmation, guest bind or unbind, or international login. Each
 * flow builds a fragment from its class name and adds it with the intent's extras as arguments.
 * For login, the choice between the first-time, saved-account and auto-login fragments comes from
 * the locally stored account list and the auto-login setting. The inner listeners take QQ and
 * Weibo authorization results, exchange the token with the server, fetch a nickname, report
 * through PDReflectResult.callBackLogin, save successful accounts in PDDBManager and post messages
 * to the static activity's mHandler.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.network.PDHttpBase;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * SDK 中间类 用来做所有弹窗的转换 所有界面切换必须通过此Activity跳转
 * </p>
 */

public class PDSDKMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // myActivity is published before initData adds any fragment, so the listeners can reach
        // mHandler as soon as a flow starts.
        super.onCreate(savedInstanceState);
        myActivity = this;
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        setContentView(ResourcesUtil.getLayout("pd_mailactivity_layout", PDSDKMainActivity.this));
    }

    @Override
    protected void initData() {
        // changeDialogFragment uses this manager, so no fragment can be added before initData has
        // run.
        mFragmentManager = getSupportFragmentManager();
        mBundle = getIntent().getExtras();
        // getExtras() must not be null at launch. A missing "content" key reads as 0 and, like any
        // unlisted code, falls to default, so no fragment is added.
        switch (mBundle.getInt("content")) {
            case 1001: // 登录
                DoLogin();
                break;
            case 1003: // 用户中心
                showUserCneter();
                break;
            case 1010: //支付
                doPay();
                break;
            case 1011: // 扫码登录确认
                doQrcodeCoonfirm();
                break;
            case 1012: // 绑定游客界面
                doBindGuest();
                break;
            case 1013: // 国际登录界面
                changeDialogFragment("PDSDKInternationalLoginFragment", mBundle);
                break;
            case 1014:
                //解绑游客
                doUnbindGuest();
                break;
            default:
                break;
        }

        // Permission utilities are set up after the fragment is requested.
        // onRequestPermissionsResult forwards results to the same singleton.
        PermissionCheckUtils.getInstance().initPermissionUtils(PDSDKMainActivity.this);
    }

    private void doUnbindGuest() {
        changeDialogFragment("PDSDKUnbindGuestFragment", mBundle);
    }

    private void doBindGuest() {
        changeDialogFragment("PDSDKBindGuestFragment", mBundle);

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to PermissionCheckUtils after the framework's own handling, using the
        // instance set up in initData.
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //自动登录或者快速登录都属于登录界面，所以放在一起，在此类中判断选择哪种方式登录
    public void DoLogin() {
        // The first entry of the saved list is treated as the most recent account. A database
        // failure is logged and treated as an empty list, so the user lands on the main login
        // fragment. Example: with auto-login on, a first entry in state 1 gives
        // PDSDKAutoLoginFragment with token, name, user id and account type. State 0 gives the
        // spinner prefilled with the name, and any other state gives the main fragment.
        List<PdAccBean> data = null;
        try {
            data = PDDBManager.getInstance().getmPddbMaster().getAccList(5);//获取最近登录列表最近登录的
        } catch (Exception e) {
            PDLog.e(e);
            data = new ArrayList<>();
        }

        // switch_user_flag is true only on this no-saved-account path and false whenever an
        // account exists. It is written into the same bundle object the fragment received.
        if (data.isEmpty()) {//如果本地没有列表，说明是第一次登录。直接打开登录主界面。
            changeDialogFragment("PDSDKMainFragment", mBundle);
            mBundle.putBoolean("switch_user_flag",true);
        } else {
            mBundle.putBoolean("switch_user_flag",false);
            boolean isAuto = PDManager.getInstance().getPdInfo().isbAutoLogin();

            if (!isAuto) { //关闭自动登录后，显示上一次登录的账号。
                // content_type 1000 is set on both spinner paths and the auto-login path, but not
                // on the main-fragment fallbacks.
                mBundle.putInt("content_type", 1000);
                String acc = data.get(0).getmAcc();
                mBundle.putString("login_name", acc);
                changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
            } else {//自动登陆
                if (data.get(0).getmState() == 1) { // 打开自动登录并且上次是token登录，进入自动登录,    state==0说明上次登录是Acc登录，state=1说明上次是token登录。
                    String token = data.get(0).getmToken();
                    String acc = data.get(0).getmAcc();
                    String uid = data.get(0).getmUserID();
                    String accounttype = data.get(0).getAccountType();
                    mBundle.putInt("content_type", 1000);
                    mBundle.putString("token", token);
                    mBundle.putString("login_name", acc);
                    mBundle.putString("userid", uid);
                    mBundle.putString("account_type", accounttype);
                    changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
                } else if (data.get(0).getmState() == 0) {//上次登录是账号密码登录,不能自动了
                    mBundle.putInt("content_type", 1000);
                    String acc = data.get(0).getmAcc();
                    mBundle.putString("login_name", acc);
                    changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                } else {
                    changeDialogFragment("PDSDKMainFragment", mBundle);
                }
            }
        }
    }

    /**
     * The last fragment built successfully by changeDialogFragment. onActivityResult forwards
     * results only to it, so an earlier fragment stops getting them once another is built.
     */
    BaseDialogFragment myFragment;

    // 优先使用当前地区的实现，找不到时使用默认实现
    public void changeDialogFragment(String tag, Bundle bundle) {
        // The finally block builds the fragment whether or not a class was found. If clazz is
        // still null, the NullPointerException is caught and logged, nothing is shown and
        // mCurrentTag keeps its old value.
        String doMainArea = null;
        Class<?> clazz = null;
        try {
            doMainArea = PDAppInfoUtils.getInstance().getPDDoMainArea();
            // The area-specific class name is tried first. For example, area "Foo" and tag
            // "PDSDKMainFragment" give com.obvanix.pd.UI.Foo.Account.PDSDKMainFragment. Only
            // ClassNotFoundException falls back to the default package below. Any other exception
            // leaves clazz null.
            clazz = Class.forName(String.format("com.obvanix.pd.UI.%s.Account.%s", doMainArea, tag));
        } catch (ClassNotFoundException e) {
            // The fallback name drops the area segment: tag "PDSDKPayMainFragment" gives
            // com.obvanix.pd.UI.Account.PDSDKPayMainFragment.
            PDLog.e(String.format("国家[%s],标签[%s]未找到实现,使用默认实现", doMainArea, tag));
            try {
                clazz = Class.forName(String.format("com.obvanix.pd.UI.Account.%s", tag));
            } catch (Exception e1) {
                PDLog.e(e1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // newInstance needs a public no-argument constructor. A class that is not a
                // BaseDialogFragment fails the cast, and that failure is only logged.
                myFragment = (BaseDialogFragment) clazz.newInstance();
                myFragment.setArguments(bundle);
                // Every fragment gets the same dialog style, looked up by resource name.
                myFragment.setStyle(DialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
                // The fragment is added by tag with no container. commitAllowingStateLoss lets the
                // add go ahead even after the activity's state has been saved.
                mFragmentManager.beginTransaction().add(myFragment, tag)
                        .commitAllowingStateLoss();
                // The tag is recorded only after the commit call returns, so onBackPressed sees
                // the last fragment that was added without an exception.
                mCurrentTag = tag;
            } catch (Exception e2) {
                PDLog.e(e2);
            }
        }
    }

    private void doQrcodeCoonfirm() {
        changeDialogFragment("PDSDKQrcodeLoginFragment", mBundle);
    }

    public void showUserCneter() {
        changeDialogFragment("PDSDKUserCenterFragment", mBundle);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the last fragment added is the main login or user center fragment.
        // With no tag or any other tag, the default handling runs. Example: on a first launch
        // DoLogin sets mCurrentTag to "PDSDKMainFragment", so Back does nothing here.
        if(TextUtils.isEmpty(mCurrentTag) || (!mCurrentTag.equals( "PDSDKMainFragment") && !mCurrentTag.equals( "PDSDKUserCenterFragment"))) {
            super.onBackPressed();
        }
    }

    //支付接口被调用
    private void doPay() {

        changeDialogFragment("PDSDKPayMainFragment", mBundle);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach only the most recently built fragment. If none was ever built, they stop
        // here.
        if (myFragment != null) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Message codes for the activity handler. The real-name branches use 5, 6 and 7 directly.
     */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * The listeners post this after reporting a login outcome. The Weibo cancel posts it without
     * any report.
     */
    public static final int SDK_CLOSE_MSG = 2;

    /**
     * The live activity, set in onCreate: the login listeners post to its handler.
     */
    public static PDSDKMainActivity myActivity = null;

    /**
     * The launching intent's extras. DoLogin writes its keys into this bundle, and every fragment
     * built here receives it as arguments.
     */
    private Bundle mBundle;
    private FragmentManager mFragmentManager;
    /**
     * Tag of the last fragment added. It is null until one has been, and then Back behaves
     * normally.
     */
    private String mCurrentTag;

    /**
     * Handles QQ authorization results. Success goes through two server calls: an open login that
     * exchanges the QQ token for the SDK token and user id, then a nickname request. Each failure
     * point reports RESULT_CODE_FAIL with the token "errorToken", except the guest-bind status and
     * an unreadable verification payload.
     */
    private class BaseUiListener implements IUiListener {
        public void onComplete(Object response) {
            // A null response or an empty JSON object returns with no callback and no message, so
            // the caller gets no login result for it.
            if (response != null) {
                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse != null && jsonResponse.length() == 0) {
                    return;
                }
                doComplete(jsonResponse);
            }
        }

        protected void doComplete(JSONObject values) {
            PDLog.i("qqlogin doComplete");
            try {
                // getString throws if a key is absent. The outer catch then reports the failure.
                final String token = values.getString("access_token");
                final String expires = values.getString("expires_in");
                final String openId = values.getString("openid");
                // If any of the three fields is empty, the failure is reported as an auth error.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)) {
                    // Token, expiry and open id are stored on mTencent before the server exchange.
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);

                    PDLoginRequest.PDOpenLogin(myActivity, "qq", token, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int statusCode, HttpMoudleBase result) {
                            PDLog.i("qq open login success");
                            try {
                                // The server payload is parsed again from the string form of
                                // result.getData(). A missing token, userid or open_id key throws
                                // and is reported as a failure.
                                JSONObject postBody = new JSONObject(result.getData().toString());
                                final String strToken = postBody.getString("token");
                                final String strUserid = postBody.getString("userid");
                                final String strOpenId = postBody.getString("open_id");

                                // The nickname request pairs the server's open_id with the QQ
                                // access token from the authorization.
                                PDLoginRequest.RequestQqNick(myActivity, strOpenId, token, new PDHttpBase.OnRequestListener<JSONObject>() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, JSONObject result) {
                                        PDLog.i("qq request nick success");
                                        try {
                                            int ret = result.getInt("ret");
                                            // nickname is read before ret is checked. A response
                                            // without it fails through the catch even when ret is
                                            // 0.
                                            String strNickName = result.getString("nickname");
                                            if (0 == ret) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("token", strToken);
                                                bundle.putString("userid", strUserid);
                                                bundle.putString("account_id", strNickName);
                                                bundle.putString("nickname", "qq_" + strNickName);
                                                // The success callback goes out before the account
                                                // is saved locally. For nickname Bob, account_id is
                                                // Bob while the saved name and nickname are qq_Bob,
                                                // with account type qq_acc_type.
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

                                                PDDBManager.getInstance().login("qq_" + strNickName, strToken, strUserid, "ACCOUNT", "qq_acc_type");
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("token", "errorToken");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                            }
                                        } catch (Exception e) {
                                            PDLog.e(e);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int statusCode, String content, Object result) {
                                        PDLog.e("qq request nick failed " + statusCode + " " + content);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                    }
                                });

                            } catch (Exception e) {
                                PDLog.e("登录失败，解析json异常");
                                PDLog.e(e);
                                Bundle bundle = new Bundle();
                                bundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            }
                            // This message is sent as soon as the nickname request has been
                            // started, or after a parse failure. It does not wait for the nickname
                            // result, which delivers the login callback later.
                            Message msg = new Message();
                            msg.what = SDK_CLOSE_MSG;
                            myActivity.mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailed(int statusCode, String content, Object result) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            PDLog.e("qq open login failed " + statusCode + " " + content);
                            // 10112608 posts nothing and reports nothing. 10112609 posts message
                            // 7, carrying the certification flag with the QQ open id and token.
                            // Any other code reports failure and posts SDK_CLOSE_MSG.
                            switch (statusCode) {
                                case 10112608://游客绑定QQ
                                    break;
                                case 10112609://weixin  qq  weibo  open登录实名验证
                                    msg.what = 7;
                                    try {

                                        // This parse only checks that the text of result is JSON.
                                        // The flag is then read from result cast to JSONObject. If
                                        // either step throws, the break skips the message, so
                                        // nothing is posted or reported.
                                        new JSONObject(result.toString());
                                        String certification_flag = "";
                                        certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                                        data.putString("certification_flag", certification_flag);
                                        data.putString("open_id", openId);
                                        data.putString("open_token", token);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PDLog.e("解析QQ验证json异常");
                                        break;
                                    }
                                    msg.setData(data);
                                    myActivity.mHandler.sendMessage(msg);
                                    break;
                                default:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                    msg.what = SDK_CLOSE_MSG;
                                    myActivity.mHandler.sendMessage(msg);
                                    break;
                            }
                        }
                    });

                } else {
                    // An empty token, expiry or open id is treated like a QQ error.
                    onError(new UiError());
                }
            } catch (Exception e) {
                PDLog.e(e);
                onError(new UiError());
            }
        }

        /**
         * Reports failure with "errorToken" and posts SDK_CLOSE_MSG. doComplete sends empty fields
         * and exceptions here too.
         */
        public void onError(UiError e) {
            PDLog.e("qqlogin onerror");
            PDLog.e(e);

            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            Message msg = new Message();
            msg.what = SDK_CLOSE_MSG;
            myActivity.mHandler.sendMessage(msg);
        }

        /**
         * A user cancel is reported the same way as an error.
         */
        public void onCancel() {
            PDLog.e("qqlogin onCancel");
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            Message msg = new Message();
            msg.what = SDK_CLOSE_MSG;
            myActivity.mHandler.sendMessage(msg);
        }
    }

    /**
     * Handles Weibo authorization the same way as QQ: an open login, then a screen-name lookup.
     * The differences are that SDK_CLOSE_MSG waits until the nickname step finishes and that the
     * verification message code is 5.
     */
    private class WbAuthListener implements com.sina.weibo.sdk.auth.WbAuthListener {
        Activity mActivity;
        /**
         * Never filled. onFailure sends it as the failure payload, so that callback carries no
         * token key.
         */
        Bundle bundle = new Bundle();

        public WbAuthListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The Weibo token and uid are kept for the nickname request and for the verification
            // message.
            final String weibo_token = token.getToken();
            final String weibo_id = token.getUid();
            PDLoginRequest.PDOpenLogin(mActivity, "weibo", token.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDLog.i("weibo open login success");
                    try {
                        JSONObject postBody = new JSONObject(result.getData().toString());
                        final String strToken = postBody.getString("token");
                        final String strUserid = postBody.getString("userid");
                        // The nickname lookup uses the Weibo uid and token, not the server's
                        // token.
                        PDLoginRequest.RequestWeiboNick(myActivity, weibo_id, weibo_token, new PDHttpBase.OnRequestListener<JSONObject>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, JSONObject result) {
                                PDLog.i("weibo request nick success");
                                try {
                                    String strNickName = result.getString("screen_name");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("token", strToken);
                                    bundle.putString("userid", strUserid);
                                    bundle.putString("account_id", strNickName);
                                    bundle.putString("nickname", "weibo_" + strNickName);
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

                                    // Saved under weibo_ plus the screen name, with account type
                                    // sina_acc_type.
                                    PDDBManager.getInstance().login("weibo_" + strNickName, strToken, strUserid, "ACCOUNT", "sina_acc_type");

                                    Message msg = new Message();
                                    msg.what = SDK_CLOSE_MSG;
                                    myActivity.mHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    PDLog.e(e);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                                    Message msg = new Message();
                                    msg.what = SDK_CLOSE_MSG;
                                    myActivity.mHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailed(int statusCode, String content, Object result) {
                                PDLog.e("weibo request nick failed " + statusCode + " " + content);

                                Bundle bundle = new Bundle();
                                bundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                                Message msg = new Message();
                                msg.what = SDK_CLOSE_MSG;
                                myActivity.mHandler.sendMessage(msg);
                            }
                        });

                    } catch (Exception e) {

                        Bundle bundle = new Bundle();
                        bundle.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                        Message msg = new Message();
                        msg.what = SDK_CLOSE_MSG;
                        myActivity.mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailed(int statusCode, String content, Object result) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    PDLog.e("weibo request nick failed " + statusCode);

                    // Handled like the QQ case, except that verification posts message 5 with the
                    // Weibo uid and token. A payload that fails to parse breaks out with nothing
                    // posted.
                    switch (statusCode) {
                        case 10112608://游客绑定微信、QQ、微博
                            break;
                        case 10112609:
                            msg.what = 5;
                            try {
                                new JSONObject(result.toString());
                                String certification_flag = "";
                                certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                                data.putString("certification_flag", certification_flag);
                                data.putString("open_id", weibo_id);
                                data.putString("open_token", weibo_token);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析微信验证json异常");
                                break;
                            }
                            msg.setData(data);
                            myActivity.mHandler.sendMessage(msg);
                            break;
                        default:
                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            msg.what = SDK_CLOSE_MSG;
                            myActivity.mHandler.sendMessage(msg);
                            break;
                    }
                }
            });
        }

        /**
         * Cancel posts only SDK_CLOSE_MSG. No login callback is sent.
         */
        @Override
        public void cancel() {
            Message msg = new Message();
            msg.what = SDK_CLOSE_MSG;
            myActivity.mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // Error code "8000" only shows a toast asking for the Weibo client. No callback or
            // message follows it.
            if ("8000".equals(errorMessage.getErrorCode())) {
                Toast.makeText(mActivity, "请安装微博客户端端进行登录", Toast.LENGTH_LONG).show();
            } else {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                Message msg = new Message();
                msg.what = SDK_CLOSE_MSG;
                myActivity.mHandler.sendMessage(msg);
            }
        }
    }
}
