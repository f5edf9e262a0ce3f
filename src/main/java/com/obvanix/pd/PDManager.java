package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the PD channel: holds its settings and starts its parts.
 */
public class PDManager {
    private Context mContext;
    private PDInfo mPdInfo = new PDInfo();
    private Bundle mLoginBundle;
    private PDPayPluginInterface mPayPlugin;

    private static class SingletonHolder {
        private static final PDManager instance = new PDManager();
    }

    public static PDManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the process-wide singleton holds no game
        // activity.
        mContext = context.getApplicationContext();
        // Set up first, because the PD screens look up their view ids through it.
        ResourcesUtil.getInstance().init(mContext);
        PDInfo info = new PDInfo();
        info.setAppKey(PropertiesUtil.getCommPro(context, "app_key"));
        info.setChannelId(PropertiesUtil.getCommPro(context, "channel_id"));
        info.setECID(PropertiesUtil.getCommPro(context, "ecid"));
        info.setQqKey(PropertiesUtil.getCommPro(context, "qq_app_key"));
        info.setBaseUrl(PropertiesUtil.getCommPro(context, "pd_base_url"));
        // Flags are on only for the exact value "1"; "true" or an absent key leaves them off.
        info.setDebugMoudle("1".equals(PropertiesUtil.getCommPro(context, "debug_mode")));
        info.setbAutoLogin("1".equals(PropertiesUtil.getCommPro(context, "auto_login")));
        // Set before loadPayPlugin, which reads the debug flag from mPdInfo.
        mPdInfo = info;
        PDAppInfoUtils.getInstance().setPDAppKey(info.getAppKey());
        PDAppInfoUtils.getInstance().setPDChannelId(info.getChannelId());
        PDAppInfoUtils.getInstance().setPDDebugFlag(info.getDebugMoudle());
        // The area is stored lower-cased.
        PDAppInfoUtils.getInstance().setPDDoMainArea(PropertiesUtil.getCommPro(context, "PD_DOMAIN_AREA").toLowerCase());
        // Opened before any login reads or saves an account.
        PDDBManager.getInstance().init(mContext);
        ThirdManager.getInstance().setLoginPluginConfig(getLoginPluginConfigs(context));
        ThirdManager.getInstance().init(context);
        // Loaded last. It is null when pay_plugin is empty or the plugin cannot be loaded; then
        // pay calls report failure and the lifecycle calls skip it.
        mPayPlugin = loadPayPlugin(context, PropertiesUtil.getCommPro(context, "pay_plugin"));
    }

    /** The pay plugin of the given name (google: sdk.payplugin.google.Impl.PayAccessImpl), inited. */
    private PDPayPluginInterface loadPayPlugin(Context context, String name) {
        // An empty or absent name means no pay plugin, and nothing is logged.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // The name is lower-cased into the package, so "Google" loads
            // com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl.
            PDPayPluginInterface plugin = (PDPayPluginInterface) Class.forName(
                    String.format("com.obvanix.sdk.payplugin.%s.Impl.PayAccessImpl", name.toLowerCase())).newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("pdpaypluginconfig", new PDPayPluginConfig());
            plugin.init(context, mPdInfo.getDebugMoudle(), bundle);
            return plugin;
        } catch (Exception e) {
            PDLog.e(e);
            return null;
        }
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
        // Entries are trimmed, so "a, b" reads login_plugin_a_appid and login_plugin_b_appid.
        // split drops the empty entry after a final comma.
        for (String name : names.split(",")) {
            String key = "login_plugin_" + name.trim() + "_";
            PDLoginPluginConfig config = new PDLoginPluginConfig();
            config.setPDLoginPluginName(name.trim());
            // Every listed plugin counts as used; a plugin is left out by not naming it in
            // login_plugins.
            config.setPDLoginPluginUsed(true);
            config.setPDLoginPluginAppId(PropertiesUtil.getCommPro(context, key + "appid"));
            config.setPDLoginPluginAppKey(PropertiesUtil.getCommPro(context, key + "appkey"));
            config.setPDLoginPluginReserve1(PropertiesUtil.getCommPro(context, key + "reserve1"));
            // The _more value is stored as reserve3.
            config.setPDLoginPluginReserve3(PropertiesUtil.getCommPro(context, key + "more"));
            configs.add(config);
        }
        return configs;
    }

    /** Opens the PD screens on the job of the content code, with the job's data. */
    private void startMain(Activity activity, int content, Bundle extras) {
        Intent intent = new Intent(activity, PDSDKMainActivity.class);
        intent.putExtras(extras);
        // Put after the extras, so an extra named content cannot change the job.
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
        // The item travels serialized in the intent under pdpayItem.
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
        if (mPayPlugin == null) {
            PDLog.e("no pay plugin");
            // When there is no plugin, the game still gets a pay result: a failure.
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
            return;
        }
        mPayPlugin.doPay(activity, payBundle);
    }

    /** Pays out an item the player owns in the store, such as a gift card's (pdpayItem). */
    public void doPayOoap(Activity activity, Bundle payBundle) {
        // Only a plugin that also implements PDPayOOAPInterface can pay these out; any other case
        // answers with a failure.
        if (mPayPlugin instanceof PDPayOOAPInterface) {
            ((PDPayOOAPInterface) mPayPlugin).doPayOoap(activity, payBundle);
        } else {
            PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
        }
    }

    /** Adds the store's prices to the goods list (JSON) and hands it to the callback. */
    public void handleProductList(Activity activity, String goodsJson, PDPayProductListCallback callback) {
        if (mPayPlugin instanceof PDPayGetProductListInterface) {
            ((PDPayGetProductListInterface) mPayPlugin).handleProductList(activity, goodsJson, callback);
        } else {
            // The callback is always answered. A plugin without the product list interface gets
            // the same failure as no plugin.
            callback.onProductListFailed("no pay plugin");
        }
    }

    /** The game started for this player: the pay plugin recovers their unfinished purchases. */
    public void doStartGame(Activity activity, PDPayUserInfo payUserInfo) {
        // Kept even when there is no pay plugin.
        PDAppInfoUtils.getInstance().setPayUserInfo(payUserInfo);
        if (mPayPlugin != null) {
            mPayPlugin.doStartGame(activity, payUserInfo);
        }
    }

    /** Keeps the result of the last account login. */
    public void setmLoginBundle(Bundle loginBundle) {
        // Each login replaces it, and nothing here clears it.
        mLoginBundle = loginBundle;
    }

    /** Hands an activity result of the game's activity to the login and pay plugins. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The login plugins get every result first, then the pay plugin, whatever request the
        // result answers.
        ThirdManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        if (mPayPlugin != null) {
            mPayPlugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /* The game's activity lifecycle, handed to the login and pay plugins. */

    public void onStart(Activity activity) {
        // In each lifecycle step the login plugins go before the pay plugin, which is skipped when
        // absent.
        ThirdManager.getInstance().onStart(activity);
        if (mPayPlugin != null) {
            mPayPlugin.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        ThirdManager.getInstance().onResume(activity);
        if (mPayPlugin != null) {
            mPayPlugin.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        ThirdManager.getInstance().onPause(activity);
        if (mPayPlugin != null) {
            mPayPlugin.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        ThirdManager.getInstance().onStop(activity);
        if (mPayPlugin != null) {
            mPayPlugin.onStop(activity);
        }
    }

    public void onRestart(Activity activity) {
        ThirdManager.getInstance().onRestart(activity);
        if (mPayPlugin != null) {
            mPayPlugin.onRestart(activity);
        }
    }

    public void onDestroy(Activity activity) {
        ThirdManager.getInstance().onDestroy(activity);
        if (mPayPlugin != null) {
            mPayPlugin.onDestroy(activity);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public PDInfo getPdInfo() {
        return mPdInfo;
    }
}
