package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the PD channel: holds its settings and starts its parts.
 */
public class PDManager {
    private Context mContext;
    private PDInfo mPdInfo = new PDInfo();
    private Bundle mLoginBundle;

    private static class SingletonHolder {
        private static final PDManager instance = new PDManager();
    }

    public static PDManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        ResourcesUtil.getInstance().init(mContext);
        PDInfo info = new PDInfo();
        info.setAppKey(PropertiesUtil.getCommPro(context, "app_key"));
        info.setChannelId(PropertiesUtil.getCommPro(context, "channel_id"));
        info.setECID(PropertiesUtil.getCommPro(context, "ecid"));
        info.setQqKey(PropertiesUtil.getCommPro(context, "qq_app_key"));
        info.setBaseUrl(PropertiesUtil.getCommPro(context, "pd_base_url"));
        info.setDebugMoudle("1".equals(PropertiesUtil.getCommPro(context, "debug_mode")));
        info.setbAutoLogin("1".equals(PropertiesUtil.getCommPro(context, "auto_login")));
        mPdInfo = info;
        PDAppInfoUtils.getInstance().setPDAppKey(info.getAppKey());
        PDAppInfoUtils.getInstance().setPDChannelId(info.getChannelId());
        PDAppInfoUtils.getInstance().setPDDebugFlag(info.getDebugMoudle());
        PDAppInfoUtils.getInstance().setPDDoMainArea(PropertiesUtil.getCommPro(context, "PD_DOMAIN_AREA").toLowerCase());
        PDDBManager.getInstance().init(mContext);
        ThirdManager.getInstance().setLoginPluginConfig(getLoginPluginConfigs(context));
        ThirdManager.getInstance().init(context);
    }

    /**
     * One config for each name in login_plugins, with its login_plugin_<name>_appid, _appkey,
     * _reserve1 and _more (reserve3: "1" lists it among the more-login buttons).
     */
    private List<PDLoginPluginConfig> getLoginPluginConfigs(Context context) {
        List<PDLoginPluginConfig> configs = new ArrayList<>();
        String names = PropertiesUtil.getCommPro(context, "login_plugins");
        if (TextUtils.isEmpty(names)) {
            return configs;
        }
        for (String name : names.split(",")) {
            String key = "login_plugin_" + name.trim() + "_";
            PDLoginPluginConfig config = new PDLoginPluginConfig();
            config.setPDLoginPluginName(name.trim());
            config.setPDLoginPluginUsed(true);
            config.setPDLoginPluginAppId(PropertiesUtil.getCommPro(context, key + "appid"));
            config.setPDLoginPluginAppKey(PropertiesUtil.getCommPro(context, key + "appkey"));
            config.setPDLoginPluginReserve1(PropertiesUtil.getCommPro(context, key + "reserve1"));
            config.setPDLoginPluginReserve3(PropertiesUtil.getCommPro(context, key + "more"));
            configs.add(config);
        }
        return configs;
    }

    /** Opens the PD screens on the job of the content code, with the job's data. */
    private void startMain(Activity activity, int content, Bundle extras) {
        Intent intent = new Intent(activity, PDSDKMainActivity.class);
        intent.putExtras(extras);
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }

    private void startMain(Activity activity, int content, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        startMain(activity, content, extras);
    }

    public void login(Activity activity) {
        startMain(activity, 1001, new Bundle());
    }

    public void usercenter(Activity activity) {
        startMain(activity, 1003, new Bundle());
    }

    public void pay(Activity activity, PDPayItem payItem) {
        Bundle extras = new Bundle();
        extras.putSerializable("pdpayItem", payItem);
        startMain(activity, 1010, extras);
    }

    /** Logs the account of this device in on the web page whose QR code the game scanned. */
    public void qrLogin(Activity activity, String customParams) {
        startMain(activity, 1011, "customParams", customParams);
    }

    /** Binds the guest to an account of one of the providers named in bindTypeList. */
    public void bindGuest(Activity activity, String bindTypeList) {
        startMain(activity, 1012, "bind_type_list", bindTypeList);
    }

    /** Logs in at once with the provider of the given login plugin name. */
    public void loginWithType(Activity activity, String type) {
        startMain(activity, 1013, "third_login_type", type);
    }

    public void unbindGuest(Activity activity) {
        startMain(activity, 1014, new Bundle());
    }

    /** Hands the payment of a logged-in account to the pay plugin. */
    public void doPay(Activity activity, Bundle payBundle) {
        PDLog.e("no pay plugin in this build");
        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
    }

    /** Keeps the result of the last account login. */
    public void setmLoginBundle(Bundle loginBundle) {
        mLoginBundle = loginBundle;
    }

    /** Hands an activity result of the game's activity to the login plugins. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ThirdManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public Context getContext() {
        return mContext;
    }

    public PDInfo getPdInfo() {
        return mPdInfo;
    }
}
