/*
 * Most game-facing SDK calls are forwarded to a channel object that init creates by class name,
 * and many are also fanned out to the plugin manager and the push, customer-service and voice
 * plugins. init must run first and succeed: it stores the activity and PlatformConfig, installs
 * the game callback, creates and publishes the channel through InstanceCore, sets up networking
 * and permissions, and reports the init result. Optional channel features are found by reflective
 * lookup, with a log line or FAILED callback when missing. Server requests wait on an HTTP key
 * check, and the three pay paths keep static throttle flags and last-order ids.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.ReflectResultToGame;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnBaseCallBack;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.QuestionWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCustomerServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.VoiceServicePlugin;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.LifeCycleAble;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.EuCountryUtils;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SignalManagerUtils;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.NotchScreenManager;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class function as a bridge connect the channel's core Impl and channel core API
 * 桥接类，针对各个渠道的真正实现做分发
 */
public class GameAccessImpl implements GameAccessible, LifeCycleAble {
    /**
     * Set in init from ResourcesUtil.getInstance() and initialised with the activity before
     * anything looks up string resources; the static ResourcesUtil.getString calls in the
     * permission prompts and toasts all run after that.
     */
    private static ResourcesUtil mResourcesUtil = null;

    /**
     * Created in init by Class.forName on GAME_ACCESS_IMP_PKG_NAME. The forwarding methods
     * dereference it without a null check, so they require init to have got past the reflective
     * creation step.
     */
    private ChannelAccessible channelAccessible;
    /**
     * Activity captured at init; the voice, update, property-storage and gift-card fallback paths
     * use it instead of any activity passed to them.
     */
    private Activity myActivity;
    /**
     * Built in init from the common properties; null only on the init failure path, and read
     * afterwards for debug mode, orientation, and the share and official flags.
     */
    private PlatformConfig platformConfig;

    /**
     * Both constants hold the same class name; this one is used for reflective lookups and calls
     * of optional channel methods, the other for creating the instance, so changing one without
     * the other would make lookups target a different class than the loaded object.
     */
    public static String GAMEACCESSIMPPKGNAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";// 具体渠道接入类实现类包路
    public static String GAME_ACCESS_IMP_PKG_NAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";// 具体渠道接入类实现类包路


    /**
     * Filled in init with one entry per name in platform_third_plugin_list, then handed to
     * PDThirdPluginManager; it is not read again here.
     */
    private ArrayList<ThirdPluginlAccessible> thirdPluginList = new ArrayList<>();
    /**
     * Both class names are handed to ClassUtils.createNewInstance together with each configured
     * plugin name when the list is built in init.
     */
    public String THIRDPLUGIN_EMPTYIMPL_NAME = "com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl";
    public String THIRDPLUGIN_IMPL_NAME = "com.obvanix.sdk.third.plugin.ThirdPluginImpl";


    /**
     * Last order id handed to the channel by pay; a later order-creation success carrying the same
     * id is refused with a FAILED pay callback instead of paying twice.
     */
    public static String mTempNormalOrderid = "";
    /**
     * Throttle for pay: cleared on entry and set back to true by a main-looper task 1600 ms later,
     * so calls inside that window fail at once. Static, so it spans all instances.
     */
    public static boolean canNormalPay = true;

    /**
     * Same pair for payWithLimit, kept apart from pay's so a normal pay does not block a limited
     * pay or the reverse.
     */
    public static String mTempLimitOrderid = "";
    public static boolean canLimitPay = true;

    /**
     * Same pair for payGiftCard, independent of the other two pay paths.
     */
    public static String mTempOOAPOrderid = "";
    public static boolean canOOAPPay = true;

    /**
     * This function do the game integrate sdk on start
     *
     * @param activity    game integrate this sdk activity
     */
    @Override
    public void init(Activity activity, boolean log) {

        // Native helpers, resources, permission utils and language come first because later steps
        // read strings and config. The config then decides between an early FAILED report and full
        // setup. On the full path the init result is reported only at the end, through the
        // permission callbacks or a delayed task, so success reaches the game only after channel
        // and plugin init have been called.
        PlatformLog.i("init() -> start");

        //初始化本地SDK的核心类
        myActivity = activity;
        FWLUtil.initManger(activity);
        FWLUtil.startNativeThread();

        //资源管理类
        GameAccessImpl.mResourcesUtil = ResourcesUtil.getInstance();
        GameAccessImpl.mResourcesUtil.init(myActivity);

        //权限检查管理类
        PermissionCheckUtils.getInstance().initPermissionUtils(activity);

        //语言配置管理类
        LangueManager.initLangue(activity);

        // PlatformConfig.build returns null when no config can be made; that path still installs a
        // ReflectResultToGame callback, because callBackInit needs a registered target to deliver
        // FAILED.
        platformConfig = PlatformConfig.build(activity);
        if (platformConfig == null) {
            PlatformLog.e("platform param init failed,please check common.properties");
            OnHandleCallback channelCallback = new ReflectResultToGame();
            PlatformCallbackHandle.setCallback(channelCallback);
            PlatformCallbackHandle.callBackInit(Result.FAILED);

        } else {

            //初始化本地配置类
            PlatformLog.setDebugLog(platformConfig.getDebugMode() == 1);

            //检查横竖屏
            Configuration configuration = activity.getResources().getConfiguration();
            // Orientation is forced only when the current one disagrees with the config. Example:
            // isLandscape true on an activity now in portrait falls to the else branch and
            // requests SCREEN_ORIENTATION_LANDSCAPE. Any orientation value other than landscape or
            // portrait also falls through and gets forced.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && platformConfig.isLandscape()) {
                PlatformLog.d("this activity is fit landscape,go on !");
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && platformConfig.isLandscape() == false) {
                PlatformLog.d("this activity is fit portrait,go on !");
            } else {
                PlatformLog.e("pd orientation is not fit ,change activity orientation");
                activity.setRequestedOrientation(platformConfig.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


            // The callback is registered and given the config before the channel is created, so a
            // failure below can report through it; InstanceCore keeps the config for later
            // getChannelID and getECID calls.
            OnHandleCallback channelCallback = new ReflectResultToGame();
            PlatformCallbackHandle.setCallback(channelCallback);
            channelCallback.onPlatformConfig(platformConfig);
            InstanceCore.setConfig(platformConfig);

            //根据配置，确定当前游戏使用的第三方渠道，反射初始化渠道的核心类
            try {
                // Any exception here, such as a missing class or one that is not a
                // ChannelAccessible, reports init FAILED and returns, skipping plugins, MBI,
                // networking, the channel's own init and the permission step.
                Class channelImpl = Class.forName(GAME_ACCESS_IMP_PKG_NAME);
                channelAccessible = (ChannelAccessible) channelImpl.newInstance();
            } catch (Exception e) {
                PlatformLog.e(e);
                OnHandleCallback channelcallback = new ReflectResultToGame();
                PlatformCallbackHandle.setCallback(channelcallback);
                PlatformCallbackHandle.callBackInit(Result.FAILED);
                return;
            }

            //初始化CSM
            onDoCSMInit(activity);

            //检查是否需要启动第三方插件
            String third_plugin_list = PropertiesUtil.getCommPro(activity, "platform_third_plugin_list");

            // The property is split on commas with no trimming, so "a,b" yields two plugin
            // instances in that order. An exception for one name ends the loop but keeps the
            // instances already added; a missing or empty property leaves the list empty.
            try {
                if (!TextUtils.isEmpty(third_plugin_list)) {
                    String[] thirdNameList = third_plugin_list.split(",");
                    for (String thirdName : thirdNameList) {
                        ThirdPluginlAccessible tempThirdPlugin = (ThirdPluginlAccessible) ClassUtils.createNewInstance(THIRDPLUGIN_IMPL_NAME, THIRDPLUGIN_EMPTYIMPL_NAME, thirdName);
                        thirdPluginList.add(tempThirdPlugin);
                    }
                }
            } catch (Exception e) {
                PlatformLog.e(e);
            }


            // Publishing the channel through InstanceCore lets the pay callbacks fetch it with
            // getChannelAccessible; the plugin list is handed over before
            // PDThirdPluginManager.init runs below.
            InstanceCore.setChannelAccessible(channelAccessible);
            PDThirdPluginManager.getInstance().setThirdPluginlAccessibleArrayList(thirdPluginList);

            PlatformLog.i("cmbi", "init cmbi ->start");
            // MBI init is started with a completion callback; the log line after it runs as soon
            // as the call returns and may print before onFinished.
            MBIServiceManager.getInstance().init(activity, "NEWMBI", true, "1.0", new MBICallBack() {
                @Override
                public void onFinished() {
                    PlatformLog.i("cmbi", " CMBI INIT IS OK");
                }
            });
            PlatformLog.i("cmbi", "init cmbi ->end");

            // NetworkCenter gets its header, result-parser and error-parser implementations and
            // its debug switch here, before the property fetch and HTTP key check later in init
            // are issued.
            NetworkCenter.getInstance().initialize(activity, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
            NetworkCenter.getInstance().configNetwork(platformConfig.getDebugMode() == 1, "platform network");

            // The channel is initialised only after config, callback, plugin list and networking
            // are in place, and receives the same PlatformConfig the game callback got.
            channelAccessible.init(activity, platformConfig);
            PDThirdPluginManager.getInstance().init(activity, platformConfig);

            // When platform_property_filename is set, its value is sent to the server and the
            // returned key/value pairs are stored locally; see checkPLatformProperty.
            String platform_filename = PropertiesUtil.getCommPro(activity, "platform_property_filename");
            if (!TextUtils.isEmpty(platform_filename)) {
                checkPLatformProperty(platform_filename);
            }


            // Only the finish callback does anything: once the HTTP key check ends, the update
            // flow starts on the captured activity.
            NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
                @Override
                public void onHandlerResult() {

                }

                @Override
                public void onHandlerError() {
                }

                @Override
                public void onHandlerFinish() {
                    doUpdate(myActivity);
                }
            });


            // request_permission_flag defaults to "1" when absent; only "0", in any letter case,
            // skips the init-time permission request and moves it to login. loginWithType reads
            // the same flag, so both paths agree on where permissions are asked.
            String permission_flag;
            if (PropertiesUtil.getCommPro(activity, "request_permission_flag") == null) {
                permission_flag = "1";
            } else {
                permission_flag = PropertiesUtil.getCommPro(activity, "request_permission_flag");
            }
            String permission_type = PropertiesUtil.getCommPro(activity, "request_permission_type");
            if (!permission_flag.equalsIgnoreCase("0")) {
                // On success the game gets init SUCCESS; on refusal it gets FAILED and the process
                // exits. Both settings outcomes finish the activity and exit with no init
                // callback. The request code here differs from the one used at login.
                PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(
                        myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_tips")),
                        myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_warning")),
                        1987101403, permission_type, new PermissionCheckUtils.CheckLoginPermissionCallback() {
                            @Override
                            public void onSuccess(String result) {
                                PlatformLog.d("checkAndrequestPermission res:" + result);
                                PlatformCallbackHandle.callBackInit(Result.SUCCESS);
                            }

                            @Override
                            public void onFailed(String result) {
                                PlatformLog.d("checkAndrequestPermission res:" + result);
                                PlatformCallbackHandle.callBackInit(Result.FAILED);
                                myActivity.finish();
                                System.exit(0);
                            }

                            @Override
                            public void onPermissionSetting(String permission, String result) {
                                //申请权限设置
                                myActivity.finish();
                                System.exit(0);
                            }

                            @Override
                            public void onPermissionSettingExit(String result, String permission) {
                                //取消设置 退出应用
                                myActivity.finish();
                                System.exit(0);
                            }
                        });
            } else {
                //这里是当游戏设置为登录授权，init 就回调直接回调登錄授權。
                Handler handler = new Handler(Looper.getMainLooper());
                // With permissions deferred to login, init success is still reported, 2000 ms
                // later on the main looper, after the asynchronous setup above has been started.
                handler.postDelayed(new Runnable() {

                    public void run() {

                        //execute the task
                        //这里如果不授权，也要回调游戏初始化成功
                        PlatformLog.e("这里如果不授权，也要回调游戏初始化成功");
                        PlatformCallbackHandle.callBackInit(Result.SUCCESS);

                    }

                }, 2000);
            }


            PlatformLog.i("init() -> finish");
        }
    }

    /**
     * Reads platformConfig, so it is only valid after a successful init; reached from gameStarted
     * through checkStartGameProperty.
     */
    public void onDoPushInit(Activity activity) {
        PDPushServicePlugin.onPushInit(activity, this.platformConfig.getDebugMode());

    }

    /**
     * Runs twice in a normal session: once in init and again from gameStarted.
     */
    public void onDoCSMInit(Activity activity) {

        PDCustomerServicePlugin.init(activity, this.platformConfig.getDebugMode());

    }

    /**
     * Called at the end of gameStarted, after the game info has been stored in InstanceCore.
     */
    public void onDoPDVoiceInit(Activity activity) {

        VoiceServicePlugin.PGVInit(activity, this.platformConfig.getDebugMode());

    }

    /**
     * This function do the game integrate sdk on login
     */
    @Override
    public void login(final Activity activity, final boolean isAutoLogin) {
        // An empty type makes pdlogin take the plain channel login path.
        this.loginWithType(activity, "", isAutoLogin);
    }

    @Override
    public void loginWithType(final Activity activity, final String mType, final boolean isAutoLogin) {

        // The permission flag decides where permissions are asked: when it is not "0", init
        // already asked, so only the EU check runs before login; when "0", permissions are
        // requested now and the EU check follows a grant. A failed EU check only logs and sends no
        // login callback.
        PlatformLog.d("login() -> start");

        //检查权限信息

        String permission_flag;
        if (PropertiesUtil.getCommPro(activity, "request_permission_flag") == null) {
            permission_flag = "1";
        } else {
            permission_flag = PropertiesUtil.getCommPro(activity, "request_permission_flag");
        }
        String permission_type = PropertiesUtil.getCommPro(activity, "request_permission_type");
        if (!permission_flag.equalsIgnoreCase("0")) {

            //权限已在init时申请，直接登陆
            EuCountryUtils.getInstance().checkEUCountry(activity, new OnHandleGPDRCallback() {
                @Override
                public void onSuccess() {
                    PlatformLog.d("检查EU成功，开始调用登陆");
                    pdlogin(activity, isAutoLogin, mType);
                }

                @Override
                public void onFailed() {
                    PlatformLog.d("检查EU失败");

                }
            });

        } else {

            //时时登录授权
            // 检查权限，通过之后执行登登陆，之后的回调执行登陆结果回调
            PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(
                    myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_tips")),
                    myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_warning")),
                    1987101405, permission_type, new PermissionCheckUtils.CheckLoginPermissionCallback() {
                        // Even after a grant, login goes through the same EU check as the other
                        // branch.
                        @Override
                        public void onSuccess(String result) {
                            PlatformLog.d("登陆时授权成功[" + result + "]");
                            //执行登陆
                            EuCountryUtils.getInstance().checkEUCountry(activity, new OnHandleGPDRCallback() {
                                @Override
                                public void onSuccess() {
                                    PlatformLog.d("检查EU成功，开始调用登陆");
                                    pdlogin(activity, isAutoLogin, mType);
                                }

                                @Override
                                public void onFailed() {
                                    PlatformLog.d("检查EU失败");
                                }
                            });

                        }

                        // A refusal reports login CANCEL with an empty Bundle; being sent to the
                        // settings screen does the same.
                        @Override
                        public void onFailed(String result) {
                            PlatformCallbackHandle.callBackLogin(Result.CANCEL, new Bundle());
                            PlatformLog.d("登陆时授权失败[" + result + "]");
                        }

                        @Override
                        public void onPermissionSetting(String permission, String result) {
                            //申请权限设置
                            PlatformCallbackHandle.callBackLogin(Result.CANCEL, new Bundle());
                        }

                        // Leaving settings finishes the activity but, unlike init, does not exit
                        // the process and sends no login callback.
                        @Override
                        public void onPermissionSettingExit(String result, String permission) {
                            //取消设置 退出应用
                            myActivity.finish();
                        }
                    });

        }

        PlatformLog.d("login() -> finish");
    }

    /**
     * A null or empty type calls the channel's plain login; any other type calls the channel's
     * doLoginWithType(Activity, String, Boolean) when the lookup finds it, with the Boolean
     * wrapper type in the signature. Plugins and push are told of the login in every case, even
     * when no channel method was found.
     */
    public void pdlogin(Activity activity, Boolean isAuto, String type) {
        if (TextUtils.isEmpty(type)) {
            channelAccessible.login(activity, isAuto);//调用渠道登陆

        } else {
            //调用渠道快速登录的登陆
            PlatformLog.d("调用渠道快速登录");
            if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doLoginWithType", new Object[]{activity, type, isAuto}, Activity.class, String.class, Boolean.class)) {
                ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doLoginWithType", new Object[]{activity, type, isAuto}, Activity.class, String.class, Boolean.class);
            } else {
                PlatformLog.d("没有渠道分享实现");
            }
        }

        PDThirdPluginManager.getInstance().login(activity, isAuto);//调用登陆后，同步通知第三方登陆回调的监听对象。

        PDPushServicePlugin.onPushlogin(activity, isAuto);

    }


    @Override
    public void logout(Activity activity) {

        PlatformLog.d("logout() -> start");

        // Channel first, then plugins, push and customer service.
        channelAccessible.logout(activity);
        PDThirdPluginManager.getInstance().logout(activity);
        PDPushServicePlugin.onPushlogout(activity);
        PDCustomerServicePlugin.logout(activity);

        PlatformLog.d("logout() -> finish");
    }

    @Override
    public void exit(Activity activity) {
        PlatformLog.d("exit() -> start");

        // Unlike logout, exit does not reach the customer-service plugin.
        channelAccessible.exit(activity);
        PDThirdPluginManager.getInstance().exit(activity);
        PDPushServicePlugin.onPushexit(activity);
        PlatformLog.d("exit() -> finish");
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        //游戏开始事件
        PlatformLog.d("gameStarted() -> start");

        // Game info is stored first because CSM re-init, order creation in the pay paths and
        // doCheckGameForbidden read it back from InstanceCore.
        InstanceCore.setGameInfo(gameInfo);

        checkStartGameProperty();

        // All three callbacks are empty; the call only triggers the HTTP key check and nothing
        // here waits on it.
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {

            }

            @Override
            public void onHandlerError() {
            }

            @Override
            public void onHandlerFinish() {

            }
        });


        //region MBI start game 需要设置的内容
        MBILogManager.mAccount.setAccountid(gameInfo.getGameUid());
        // Account id and user id both come from the game uid and the realm from the server id; all
        // are set before the login logs below are printed from them.
        MBILogManager.mAccount.setRoleid(gameInfo.getRoleId());
        MBILogManager.mAccount.setUserid(gameInfo.getGameUid());
        MBILogManager.mAccount.setGamerealm(gameInfo.getServerId());
        MBILogManager.printLoginLog(activity);
        MBILogManager.printGabrielLog(activity);
        //endregion MBI

        channelAccessible.gameStarted(activity, gameInfo);
        PDThirdPluginManager.getInstance().gameStarted(activity, gameInfo);
        PDPushServicePlugin.onPushgameStarted(activity, gameInfo);

        PlatformLog.i("gameStart gameinfo is :" + gameInfo.toString());

        // The forbidden check runs after the channel, plugins and push have been told the game
        // started.
        doCheckGameForbidden(activity);

        PlatformLog.d("gameStarted() -> finish");

        //调用gamestart后获取用户数据时，在初始化
        this.onDoPDVoiceInit(activity);
    }


    //这里处理一些游戏启动游戏后，调用的方法
    private void checkStartGameProperty() {
        // Re-inits CSM and inits push with the init-time activity, not the one passed to
        // gameStarted.
        this.onDoCSMInit(myActivity);
        this.onDoPushInit(myActivity);
    }


    /**
     * This function do the game integrate sdk on zdc center
     */
    @Override
    public void zdcCenter(Activity activity) {
        PlatformLog.d("zdcCenter() -> start");

        // Forwarded to the channel, then to the plugins.
        channelAccessible.zdcCenter(activity);
        PDThirdPluginManager.getInstance().zdcCenter(activity);
        PlatformLog.d("zdcCenter() -> finish");
    }

    /**
     * This function do the game integrate sdk on user center
     */
    @Override
    public void userCenter(Activity activity) {
        PlatformLog.d("userCenter() -> start");

        // Forwarded to the channel, then to the plugins.
        channelAccessible.userCenter(activity);
        PDThirdPluginManager.getInstance().userCenter(activity);
        PlatformLog.d("userCenter() -> finish");
    }

    /**
     * This function do the game integrate sdk on float window
     *
     * @param x The game center coordinates in the horizontal screen x
     * @param y The game center coordinates in the horizontal screen y
     */
    @Override
    public void floatWindow(Activity activity, boolean isShow, int x, int y) {
        // Visibility and coordinates pass unchanged to the channel and then to the plugins.
        PlatformLog.d("floatWindow() -> start   show?" + isShow + "  x=" + x + "  y" + y);
        channelAccessible.floatWindow(activity, isShow, x, y);

        PDThirdPluginManager.getInstance().floatWindow(activity, isShow, x, y);
        PlatformLog.d("floatWindow() -> finish");
    }

    /**
     * This function do the game integrate sdk on switch user
     */
    @Override
    public void switchUser(Activity activity) {
        PlatformLog.d("switchUser() -> start");

        // Customer service is told of the switch as well, as it is on logout.
        channelAccessible.switchUser(activity);
        PDThirdPluginManager.getInstance().switchUser(activity);

        PDCustomerServicePlugin.switchUser(activity);

        PlatformLog.d("switchUser() -> finish");
    }

    /**
     * This function do the game integrate sdk on get goods data
     */
    @Override
    public void goodsData(final Activity activity) {
        // The product request waits for the HTTP key check to finish. A null list becomes "[]".
        // When the channel has handleGoodsListData(String), the list text goes only to the channel
        // and no product callback is sent from here; otherwise the game gets SUCCESS with that
        // text. On error the game gets FAILED with the error body, or "[]" if it is null.
        PlatformLog.d("goodsData() -> start");

        //region 向服务器请求商品列表
        /**
         * 商品列表回调处理
         */

        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {

            }

            @Override
            public void onHandlerError() {
            }

            @Override
            public void onHandlerFinish() {
                NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
                    @Override
                    public void onHandlerResult(Object[] objects, HandleStatus handleStatus, GoodsList goodsList) {

                        String goodsList_toString = goodsList == null ? "[]" : goodsList.toString();

                        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "handleGoodsListData", new Object[]{goodsList_toString}, String.class)) {
                            PlatformLog.d("find  handleGoodsListData method");
                            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "handleGoodsListData", new Object[]{goodsList_toString}, String.class);
                        } else {
                            PlatformCallbackHandle.callBackProductData(Result.SUCCESS, goodsList == null ? "[]" : goodsList.toString());
                        }
                    }

                    @Override
                    public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {
                        PlatformCallbackHandle.callBackProductData(Result.FAILED, errorBody == null ? "[]" : errorBody);
                    }

                    @Override
                    public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

                    }
                });
            }
        });


        //endregion

        PlatformLog.d("goodsData() -> end");

    }


    /**
     * This function do the game integrate sdk on pay
     *
     * @param goodsItem    goods info
     * @param customparams return game custom param to game server
     */
    @Override
    public void pay(final Activity activity, final GoodsItem goodsItem, final String customparams) {

        // Normal pay: throttle, plugin notice, HTTP key check, server order creation,
        // duplicate-order guard, then the channel's pay with the server order id. Throttle,
        // duplicate and order-failure rejections all end in a FAILED pay callback with empty
        // strings and the goods item.
        PlatformLog.d("pay() -> start");

        // Example: calls at 0 ms and 1000 ms — the second sees canNormalPay false, logs event 902
        // and fails at once; a call at 1700 ms proceeds because the reset ran at 1600 ms. The
        // reset is time-based only and does not wait for the order.
        if (canNormalPay) {
            canNormalPay = false;
            PlatformLog.d("pay() ->canPay start ");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                public void run() {
                    PlatformLog.d("pay() ->set canpay true ");

                    canNormalPay = true;
                }

            }, 1600);

            // Plugins are told of the pay before an order exists, with the literal "orderid" in
            // place of a real id.
            PDThirdPluginManager.getInstance().pay(activity, "orderid", goodsItem);

            // Event codes in this flow: 964 before the key check, 965 after it, 966 on order
            // success, 901 on a duplicate id and 967 on order failure; each carries the goods
            // register id, plus order id and time seed where known, joined by "||".
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "964", goodsItem.getGoodsRegisterId());

            //region 服务器请求创建订单
            //在获取订单号之前，确保拥有可用http key

            NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
                @Override
                public void onHandlerResult() {

                }

                @Override
                public void onHandlerError() {

                }

                @Override
                public void onHandlerFinish() {

                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "965", goodsItem.getGoodsRegisterId());

                    // Uses the game info stored by gameStarted; the customer params are forwarded
                    // and the third argument is null.
                    NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), goodsItem, null, customparams, new OnCreateOrderCallBack() {
                        @Override
                        public void onSuccess(String orderId, String timeseed) {

                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "966", goodsItem.getGoodsRegisterId() + "||" + orderId + "||" + timeseed);

                            // TextUtils.equals also handles null ids. For server ids A, A, B, A
                            // only the second is refused: the guard compares with the last id
                            // only, so B in between lets A pay again.
                            if (!TextUtils.equals(orderId, mTempNormalOrderid)) {
                                mTempNormalOrderid = orderId;
                                // The channel is fetched from InstanceCore here rather than the
                                // field; init set both from the same object.
                                InstanceCore.getChannelAccessible().pay(activity, orderId, goodsItem);
                            } else {
                                PlatformLog.d("重复订单号,不再进行支付");
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "901", goodsItem.getGoodsRegisterId() + "||" + orderId + "||" + timeseed);

                                //执行支付失败回调
                                PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
                            }

                        }

                        @Override
                        public void onFailed(String result, String timeseed) {

                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "967", goodsItem.getGoodsRegisterId() + "||" + timeseed);

                            try {
                                // The failure body is decoded by DesUtil.getPdxvReceiveString and
                                // parsed as JSON; only code "0" shows the generic pay-error toast,
                                // on the UI thread. Decode or parse errors are printed and
                                // ignored, and the FAILED callback follows in every case.
                                JSONObject rOBJ = new JSONObject(DesUtil.getPdxvReceiveString(result));

                                if (rOBJ.has("code")) {

                                    final String code = rOBJ.getString("code");

                                    if (code.isEmpty() == false) {
                                        if (code.equalsIgnoreCase("0")) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();

                            }
                            //执行支付失败回调
                            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            });
        } else {
            PlatformLog.d("pay() ->sdk can't pay ");
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "902", goodsItem.getGoodsRegisterId());
            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
        }
        PlatformLog.d("pay() -> finish");
    }

    @Override
    public boolean apiAvailable(int api) {
        // Straight delegation; getApiAvailable also routes api 5 to this channel method.
        boolean result = channelAccessible.apiAvailable(api);

        return result;
    }

    /**
     * This function do the game integrate sdk on pay with limit
     *
     * @param goodsItem    goods info
     * @param customparams return game custom param to game server
     */
    @Override
    public void payWithLimit(final Activity activity, final int limitLevel, final GoodsItem goodsItem, final String customparams) {


        // Same flow as pay with its own throttle flag and last-order id; event 903 is logged
        // before the throttle check, so throttled calls are logged too.
        PlatformLog.d("payWithLimit() -> start");

        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "903", goodsItem.getGoodsRegisterId());

        if (canLimitPay) {
            canLimitPay = false;
            PlatformLog.d("payWithLimit() ->canPay start ");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                public void run() {
                    PlatformLog.d("payWithLimit() ->set canpay true ");

                    canLimitPay = true;
                }

            }, 1600);

            PDThirdPluginManager.getInstance().pay(activity, "orderid", goodsItem);

            //region 服务器请求创建订单
            //在获取订单号之前，确保拥有可用http key
            NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
                @Override
                public void onHandlerResult() {

                }

                @Override
                public void onHandlerError() {

                }

                @Override
                public void onHandlerFinish() {


                    // The limit level is sent as {"limitType": limitLevel}. Event codes 904, 905,
                    // 906 and 907 sit in the same places as pay's 965, 966, 901 and 967.
                    JSONObject limitObject = new JSONObject();

                    try {
                        limitObject.put("limitType", limitLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformLog.e("limitLevel 字段为空，无法组建数据,返回失败");
                        return;
                        //TODO 这里应该提示一下游戏开发者
                    }

                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "904", goodsItem.getGoodsRegisterId());

                    // Same order request as pay with the limit object added.
                    NetworkPlatform.getInstance().requestCreateOrderWithLimit(InstanceCore.getGameInfo(), limitObject, goodsItem, null, customparams, new OnCreateOrderCallBack() {
                        @Override
                        public void onSuccess(String orderId, String timeseed) {

                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "905", goodsItem.getGoodsRegisterId() + "||" + orderId + "||" + timeseed);

                            // Duplicate guard against mTempLimitOrderid, the same rule as pay.
                            if (!TextUtils.equals(orderId, mTempLimitOrderid)) {
                                mTempLimitOrderid = orderId;
                                InstanceCore.getChannelAccessible().pay(activity, orderId, goodsItem);
                            } else {
                                PlatformLog.d("重复订单号,不再进行支付");

                                //执行支付失败回调
                                PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "906", goodsItem.getGoodsRegisterId() + "||" + orderId + "||" + timeseed);
                            }
                        }

                        @Override
                        public void onFailed(String result, String timeseed) {


                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "907", goodsItem.getGoodsRegisterId() + "||" + timeseed);

                            try {
                                // Failure codes: "0" shows the generic pay-error toast, "3" the
                                // pay-limit toast, "4" only logs, and any other code does nothing
                                // extra; a present, non-empty code is always logged. The FAILED
                                // callback follows in all cases, including a body that cannot be
                                // decoded.
                                JSONObject rOBJ = new JSONObject(DesUtil.getPdxvReceiveString(result));

                                if (rOBJ.has("code")) {

                                    final String code = rOBJ.getString("code");

                                    if (code.isEmpty() == false) {
                                        PlatformLog.e(" pay code :" + code);
                                        if (code.equalsIgnoreCase("0")) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else if (code.equalsIgnoreCase("3")) {
                                            PlatformLog.e("支付超过限额,无法支付");
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_limit_error_str")), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else if (code.equalsIgnoreCase("4")) {
                                            PlatformLog.e("其他错误");
                                        }
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();

                            }
                            //执行支付失败回调
                            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            });
        } else {
            // A throttled call fails at once with no event beyond the 903 logged above.
            PlatformLog.d("payWithLimit() ->sdk can't pay ");
            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
        }

        PlatformLog.d("payWithLimit() -> finish");

    }

    /**
     * This function do the game integrate sdk on pay history
     */
    @Override
    public void payHistoryActivity(Activity activity) {

        // The channel's return value only goes into the log; nothing is reported to the game.
        boolean bIsImpl = channelAccessible.payHistory(activity);
        PlatformLog.d("payHistory() -> start  channel is impl = " + bIsImpl);
        PlatformLog.d("payHistory() -> finish");
    }

    /**
     * pay history
     */

    @Override
    public void payHistory(Activity activity, final int page, int pageSize) {

        //region 向对应购买记录渠道SDK，获取购买记录


        NetworkPlatform.getInstance().requestBuyHistory(page, pageSize, new OnNetworkCallBack<String, String>() {
            // Page and pageSize are forwarded unchanged and the response body goes to the game
            // as-is; unlike the other server calls there is no HTTP key check first.
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String data) {
                PlatformCallbackHandle.callbackPayHistory(Result.SUCCESS, data);
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {
                // The error body is passed on unchanged, null included.
                PlatformCallbackHandle.callbackPayHistory(Result.FAILED , errorBody);
            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

            }
        });


        //endregion 向对应购买记录渠道SDK，获取购买记录

    }


    /**
     * This function do the game integrate sdk on service center
     */
    @Override
    public void serviceCenter(Activity activity) {
        PlatformLog.d("serviceCenter() -> start");

        // Forwarded to the channel, then to the plugins.
        channelAccessible.serviceCenter(activity);
        PDThirdPluginManager.getInstance().serviceCenter(activity);
        PlatformLog.d("serviceCenter() -> finish");
    }

    /**
     * This function do the game integrate sdk on other extend
     *
     * @param params for extra parameters,which defined by PD_Platform.
     */
    @Override
    public void extCommonAPI(Activity activity, Bundle params) {

        // params must be non-null, since toString is called on it for the log before anything is
        // forwarded.
        PlatformLog.d("extCommonAPI() -> start   bundle:" + params.toString());


        channelAccessible.extCommonAPI(activity, params);
        PDThirdPluginManager.getInstance().extCommonAPI(activity, params);

        PlatformLog.d("extCommonAPI() -> finish");
    }

    @Override
    public void getHost(Activity activity) {

        PlatformLog.d("getHost() -> start");
        // The raw response is parsed as JSON and its integer status decides: 1 or -1 give SUCCESS,
        // anything else FAILED, both with the JSON text. Example: {"status":-1} is SUCCESS,
        // {"status":0} FAILED. A null response gives FAILED with "", and text that is not JSON or
        // lacks status gives FAILED with the raw text.
        NetworkPlatform.getInstance().requestHost(new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, Object o) {
                try {
                    if (o != null) {

                        JSONObject obj = new JSONObject(o.toString());

                        int status = obj.getInt("status");
                        //能力开通 认为有效
                        if (status == 1 || status == -1) {
                            PlatformCallbackHandle.callBackHost(Result.SUCCESS, obj.toString());
                        } else {
                            PlatformCallbackHandle.callBackHost(Result.FAILED, obj.toString());
                        }
                    } else {
                        PlatformCallbackHandle.callBackHost(Result.FAILED, "");
                    }

                } catch (Exception e) {

                    PlatformLog.e(e);

                    PlatformCallbackHandle.callBackHost(Result.FAILED, o == null ? "" : o.toString());

                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, Object o, HandleError handleError) {
                PlatformCallbackHandle.callBackHost(Result.FAILED, o == null ? "" : o.toString());
            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

            }
        });

        PlatformLog.d("getHost() -> finish");

    }


    @Override
    public void verifyToken(String url, Map<String, String> params) {

        PlatformLog.d("verifyToken() -> start");
        // Success needs a non-empty body whose "data" object has status 1; the game receives that
        // data object as text with either result. A parse error or a missing data or status gives
        // FAILED with "".
        NetworkPlatform.getInstance().requestVerifyToken(url, params, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // For {"data":{"status":1}} status is 1 and datastr is the inner object's
                        // text, so the game never sees the outer wrapper.
                        int status = jsonObject.getJSONObject("data").getInt("status");
                        String datastr = jsonObject.getString("data");
                        if (status == 1) {
                            PlatformCallbackHandle.callbackVerifyToken(Result.SUCCESS, datastr);
                        } else {
                            PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, datastr);
                        }
                    } catch (Exception e) {
                        PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                    }
                } else {
                    PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {
                PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, errorBody == null ? "" : errorBody);
            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

            }
        });
        PlatformLog.d("verifyToken() -> finish");
    }

    @Override
    public void onResume(Activity activity) {
        PlatformLog.d("onResume() -> start");
        // Resume and pause reach channel, plugins, push, customer service and voice; stop and
        // destroy reach only channel, plugins and push.
        channelAccessible.onResume(activity);
        PDThirdPluginManager.getInstance().onResume(activity);


        PDPushServicePlugin.onPushResume(activity);
        PDCustomerServicePlugin.onResume(activity);
        VoiceServicePlugin.onResume(activity);
        PlatformLog.d("onResume() -> finish");
    }


    @Override
    public void onPause(Activity activity) {
        PlatformLog.d("onPause() -> start");
        // Same targets and order as onResume.
        channelAccessible.onPause(activity);
        PDThirdPluginManager.getInstance().onPause(activity);

        PDPushServicePlugin.onPushPause(activity);
        PDCustomerServicePlugin.onPause(activity);
        VoiceServicePlugin.onPause(activity);
        PlatformLog.d("onPause() -> finish");
    }

    @Override
    public void onStop(Activity activity) {
        PlatformLog.d("onStop() -> start");
        // Channel, plugins and push only; customer service and voice are not told.
        channelAccessible.onStop(activity);
        PDThirdPluginManager.getInstance().onStop(activity);
        PDPushServicePlugin.onPushStop(activity);
        PlatformLog.d("onStop() -> finish");
    }

    @Override
    public void onDestroy(Activity activity) {
        PlatformLog.d("onDestroy() -> start");
        // Channel, plugins and push only, the same set as onStop.
        channelAccessible.onDestroy(activity);
        PDThirdPluginManager.getInstance().onDestroy(activity);
        PDPushServicePlugin.onPushDestroy(activity);
        PlatformLog.d("onDestroy() -> finish");
    }

    /**
     * This function do the game integrate sdk on ActivityResult
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PlatformLog.d("onActivityResult() -> start");

        // A null Intent is logged as "null" rather than calling toString on it.
        PlatformLog.d("requestCode = " + requestCode +
                "  resultCode = " + resultCode +
                "  Intent = " + ((data == null) ? "null" : (data.toString()))

        );

        // Permission utils see the result before the channel; every result also reaches
        // ImageFilePath, the class getImagePath opens its chooser through.
        PermissionCheckUtils.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        channelAccessible.onActivityResult(activity, requestCode, resultCode, data);

        PDThirdPluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PDPushServicePlugin.onPushActivityResult(activity, requestCode, resultCode, data);

        ImageFilePath.onActivityResult(activity, requestCode, resultCode, data);

        PlatformLog.d("onActivityResult() -> finish");

    }


    /**
     * This function do the game integrate sdk on RequestPermissionsResult
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PlatformLog.d("onRequestPermissionsResult() -> start");


        // When the channel class has its own onRequestPermissionsResult with these parameter types
        // it runs first; PermissionCheckUtils then gets the same result whether or not the channel
        // had one.
        PlatformLog.d("调用渠道onRequestPermissionsResult");

        //渠道实现了该方法时，先交给渠道处理
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults}, int.class, String[].class, int[].class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults}, int.class, String[].class, int[].class);
        }

        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);


        PlatformLog.d("onRequestPermissionsResult() -> end");
    }


    @Override
    //释放资源
    public void resourceClear(Activity activity) {
        PlatformLog.d("resourceClear() -> start");

        // Channel first, then plugins.
        channelAccessible.resourceClear(activity);
        PDThirdPluginManager.getInstance().resourceClear(activity);

        PlatformLog.d("resourceClear() -> finish");

    }

    @Override
    public String doSetExtData(Activity activity, String extData, String type) {
        PlatformLog.d("doSetExtData() -> start");

        // Plugins see the extra data first; only the channel's answer is returned, with null
        // turned into "".
        PDThirdPluginManager.getInstance().doSetExtData(activity, extData, type);

        String result = channelAccessible.doSetExtData(activity, extData, type);
        if (result == null) result = "";

        PlatformLog.d("doSetExtData() -> finish");

        return result;

    }

    /**
     * This function do the game integrate sdk on platform onRestart
     */
    @Override
    public void onRestart(Activity activity) {
        PlatformLog.d("onRestart() -> start");

        // Channel, plugins, then push.
        channelAccessible.onRestart(activity);
        PDThirdPluginManager.getInstance().onRestart(activity);

        PDPushServicePlugin.onPushonRestart(activity);
        PlatformLog.d("onRestart() -> finish");

    }

    /**
     * This function do the game integrate sdk on onstart
     */
    @Override
    public void onStart(Activity activity) {

        PlatformLog.d("onStart() -> start");

        // Reaches channel and plugins only.
        channelAccessible.onStart(activity);

        PDThirdPluginManager.getInstance().onStart(activity);

        PlatformLog.d("onStart() -> finish");
    }

    @Override
    public void clearLocalNotifications(Activity activity) {
        PlatformLog.d("clearLocalNotifications() -> start");

        // Local notifications are handled only by the push plugin.
        PDPushServicePlugin.onPushclearLocalNotifications(activity);
        PlatformLog.d("clearLocalNotifications() -> finish");

    }

    @Override
    public void addLocalNotification(Activity activity, Bundle data) {
        PlatformLog.d("addLocalNotification() -> start");

        PDPushServicePlugin.onPushaddLocalNotification(activity, data);
        PlatformLog.d("addLocalNotification() -> finish");

    }

    @Override
    public void onNewIntent(Intent intent) {
        PlatformLog.d("onNewIntent() -> start");
        // Channel first, then plugins.
        channelAccessible.onNewIntent(intent);
        PDThirdPluginManager.getInstance().onNewIntent(intent);
        PlatformLog.d("onNewIntent() -> finish");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PlatformLog.d("onConfigurationChanged() -> start");
        channelAccessible.onConfigurationChanged(newConfig);
        PDThirdPluginManager.getInstance().onConfigurationChanged(newConfig);
        PlatformLog.d("onConfigurationChanged() -> finish");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        PlatformLog.d("onSaveInstanceState() -> start");
        // The same Bundle goes to channel and plugins, so both write into one saved state.
        channelAccessible.onSaveInstanceState(outState);
        PDThirdPluginManager.getInstance().onSaveInstanceState(outState);
        PlatformLog.d("onSaveInstanceState() -> finish");
    }


    @Override
    public void doShare(final Activity activity, final String data) {
        // The whole check runs on the UI thread. Sharing needs share flag "1" in the config and a
        // channel doShare(Activity, String); otherwise only a log line is written and the game
        // gets no callback from here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PlatformLog.d("doShare() -> start");

                //check impl file
                if (platformConfig.getShareFlag().equals("1")) {
                    PlatformLog.d("doShare need do ,check channel imp");

                    if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "doShare", new Object[]{activity, data}, Activity.class, String.class)) {
                        ClassUtils.invokeMethodOnExistObject(channelAccessible, GAME_ACCESS_IMP_PKG_NAME, "doShare", new Object[]{activity, data}, Activity.class, String.class);
                    } else {
                        PlatformLog.d("没有渠道分享实现");
                    }
                } else {
                    PlatformLog.d("分享功能已经禁用!");
                }

                PlatformLog.d("doShare() -> finish");
            }
        });
    }

    @Override
    public void doQQVIP(Activity activity) {
        PlatformLog.d("doQQVIP() -> start");
        // Runs only when the channel class has doQQVIP(Activity); otherwise only logs.
        if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "doQQVIP", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doQQVIP", new Object[]{activity}, Activity.class);
        } else {
            PlatformLog.d("这个渠道没有qqvip获取的功能");
        }
        PlatformLog.d("doQQVIP() -> finish");
    }


    @Override
    public String getPushToken(Activity activity) {
        PlatformLog.d("getPushToken() -> start");
        // The token comes straight from the push plugin.
        String tmp = PDPushServicePlugin.onPushgetPushToken(activity);
        PlatformLog.d("getPushToken() -> finish");
        return tmp;
    }

    @Override
    public void callCustomerService(Activity activity) {

        PlatformLog.d("callCustomerService() -> start");

        // Handled entirely by the customer-service plugin.
        PDCustomerServicePlugin.callCustomerService(activity);


        PlatformLog.d("callCustomerService() -> finish");


    }


    @Override
    public void callCustomerServiceWeb(Activity activity) {
        PlatformLog.d("callCustomerServiceWeb() -> start");

        // A channel callFAQChannelImpl(Activity) takes priority; without it the customer-service
        // plugin's web entry handles the call.
        if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "callFAQChannelImpl", new Object[]{activity}, Activity.class)) {
            PlatformLog.d("callCustomerServiceWeb() 找到渠道实现，impl ing 。。。");
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "callFAQChannelImpl", new Object[]{activity}, Activity.class);
        } else {
            PDCustomerServicePlugin.onCallCustomerServiceWeb(activity);
        }
        PlatformLog.d("callCustomerService() -> finish");
    }


    /**
     * Listener add and remove go straight to the customer-service plugin.
     */
    @Override
    public void addCustomerServiceListen(Activity activity, PDCsmCallback pdCsmCallback) {
        // CSM 客户拓展接口 添加客服监听服务
        PDCustomerServicePlugin.addCustomerServiceListen(activity, pdCsmCallback);
    }

    @Override
    public void removeCustomerServiceListen(Activity activity, PDCsmCallback pdCsmCallback) {
        // CSM 客户拓展接口 移出客服监听服务
        PDCustomerServicePlugin.removeCustomerServiceListen(activity, pdCsmCallback);
    }

    @Override
    public String getChannelID(Activity activity) {
        PlatformLog.d("do getChannelID()");
        // Read from the config InstanceCore received in init.
        return InstanceCore.getConfig().getChannelId();
    }


    /**
     * 查询指定功能接口是否可用
     *
     * @param api 功能编号
     * @return 是否可用
     */
    @Override
    public Boolean getApiAvailable(Activity activity, int api) {

        // Each api number maps to one source: 1 the share flag, 2 the official flag, 3
        // InstanceCore.isQQVIP, 4 a static isYSDK field read from the channel class, 5 the
        // channel's apiAvailable; any other number gives false. Flags count only when exactly "1".
        PlatformLog.d("do getApiAvailable() ,api:" + api);

        Boolean res = false;


        switch (api) {
            case 1:
                res = platformConfig.getShareFlag().equals("1") ? true : false;
                break;
            case 2:
                res = platformConfig.getOfficalFlag().equals("1") ? true : false;
                break;
            case 3:
                res = InstanceCore.isQQVIP() ? true : false;
                break;

            case 4:
                String YSDK_CHANNEL_FLAG_NAME = "isYSDK";

                Boolean isYSDK = false;
                // A null result leaves the answer false; otherwise the value is cast to Boolean.
                Object result = ClassUtils.getStaticField(GAME_ACCESS_IMP_PKG_NAME, YSDK_CHANNEL_FLAG_NAME);
                if (result != null) {
                    isYSDK = (Boolean)result;
                }

                res = isYSDK ? true : false;
                break;

            case 5:
                res = channelAccessible.apiAvailable(api);
                break;
            default:
                res = false;
                break;


        }

        return res;

    }


    @Override
    public void getImagePath(Activity activity, int type, int typeItem) {
        PlatformLog.d("do getImagePath()-> start");
        // onActivityResult passes every result to ImageFilePath as well as the chooser started
        // here.
        ImageFilePath.ShowFileChoose(activity, type, typeItem);
        PlatformLog.d("do getImagePath()-> end");
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String imagePath) {
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> start");
        // Permission check and save are both left to ImageFilePath.
        ImageFilePath.checkStoragePermissionAndSave(activity, imagePath);
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> end");
    }

    /**
     * Started from init once the HTTP key check finishes; both outcome callbacks are empty, so its
     * result does not affect init.
     */
    private void doUpdate(Activity activity) {
        PlatformLog.d("doUpdate()-> start");

        PDPlatformUpdateManager.getInstance().OnDoUpdate(activity, new OnUpdateCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }
        });

        PlatformLog.d("doUpdate()-> end");
    }


    /**
     * The configured filename is sent with the request; each top-level key of the JSON reply is
     * stored through PlatformPropertySP, with getString turning non-string values into text.
     * Example: {"a":"1","b":2} stores a="1" and b="2". A parse error stops storing but keeps keys
     * already saved; request errors are ignored.
     */
    private void checkPLatformProperty(String needCheckPropertyList) {

        PlatformLog.d("checkPLatformProperty() ->start");

        NetworkPlatform.getInstance().requestPlatformProperty(new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String s) {

                PlatformLog.d("获取到配置文件,解析");
                try {
                    JSONObject responObject = new JSONObject(s);
                    Iterator<String> iterator = responObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = responObject.getString(key);
                        PlatformPropertySP.SetValueFormSP(myActivity, key, value);
                    }


                } catch (Exception e) {
                    PlatformLog.d("配置文件解析错误");
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, String s, HandleError handleError) {

            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

            }
        }, needCheckPropertyList);
        PlatformLog.d("checkPLatformProperty() ->finish");
    }

    @Override
    public void callWebView(Activity activity, String url, int fullScreen_flag, int notch_setting, String closeButtonName, String btnName) {
        PlatformLog.d("callWebView() ->start");
        PlatformLog.d("callWebView parm   fullscreen_flag :[" + fullScreen_flag
                + "] title_flag = [" + notch_setting
                + "] action = [ "
                + closeButtonName + "] customparams = [ " + btnName + "]");


        // The URL and the four settings go unchanged into UserDefinedWebviewBaseImpl, which the
        // base web activity then shows.
        UserDefinedWebviewBaseImpl mUserDefinedWebviewBase = new UserDefinedWebviewBaseImpl(activity, url, fullScreen_flag, notch_setting, closeButtonName, btnName);

        PlatformBaseWebActivity.CreateWebView(activity, mUserDefinedWebviewBase);

        PlatformLog.d("callWebView() ->finish");
    }


    @Override
    public void WebInvestigation(final Activity activity) {

        // The survey page uses the question web view setup, which takes no arguments.
        PlatformBaseWebActivity.CreateWebView(activity, new QuestionWebviewBaseImpl());
    }


    @Override
    public void doStartQRLogin(Activity activity, String customParams) {

        // The channel's doStartQRLogin(Activity, String) handles it when present; otherwise the
        // game gets a FAILED QR callback right away.
        PlatformLog.d("doStartQRLogin() -> start");
        //先调用渠道的二维码登录
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doStartQRLogin", new Object[]{activity, customParams}, Activity.class, String.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doStartQRLogin", new Object[]{activity, customParams}, Activity.class, String.class);
        } else {

            PlatformLog.d("没有渠道二维码实现,回调游戏调用失败");
            PlatformCallbackHandle.callBackQrcode(Result.FAILED);
        }

        PlatformLog.d("doStartQRLogin() -> finish");
    }


    //PDVoice 基础功能
    @Override
    public void PGVLoop() {
        // Voice calls all use the activity stored at init, so they depend on init having run;
        // gameStarted triggers the voice init.
        VoiceServicePlugin.PGVLoop(myActivity);
    }

    @Override
    public void PGVSetMode(int nMold) {
        VoiceServicePlugin.PGVSetMode(myActivity, nMold);
    }

    @Override
    public void PGVStartRecording() {
        VoiceServicePlugin.PGVStartRecording(myActivity);
    }

    @Override
    public void PGVCancelRecording() {
        VoiceServicePlugin.PGVCancelRecording(myActivity);
    }

    @Override
    public void PGVStopRecording() {
        VoiceServicePlugin.PGVStopRecording(myActivity);
    }

    @Override
    public void PGVPlayServerRecordedFile(String strFileURL, String strFileID) {
        VoiceServicePlugin.PGVPlayServerRecordedFile(myActivity, strFileURL, strFileID);
    }

    @Override
    public void PGVStopPlayRecordedFile() {
        VoiceServicePlugin.PGVStopPlayRecordedFile(myActivity);
    }


    //pgd  房间功能 接口
    @Override
    public void PGVJoinNationalRoom(String strRoomID, int dwPrivilege) {
        // Room id and privilege pass through unchanged.
        VoiceServicePlugin.PGVJoinNationalRoom(myActivity, strRoomID, dwPrivilege);
    }

    @Override
    public void PGVQuitRoom(String strRoomID) {
        VoiceServicePlugin.PGVQuitRoom(myActivity, strRoomID);
    }

    @Override
    public void PGVOpenMic() {
        VoiceServicePlugin.PGVOpenMic(myActivity);
    }

    @Override
    public void PGVCloseMic() {
        VoiceServicePlugin.PGVCloseMic(myActivity);
    }

    @Override
    public void PGVOpenSpeaker() {
        VoiceServicePlugin.PGVOpenSpeaker(myActivity);
    }

    @Override
    public void PGVCloseSpeaker() {
        VoiceServicePlugin.PGVCloseSpeaker(myActivity);
    }

    @Override
    public void PGVJoinTeamRoom(String strTeamRoomID) {
        VoiceServicePlugin.PGVJoinTeamRoom(myActivity, strTeamRoomID);
    };


    //打点方法
    @Override
    public void PDPrintGameEvent(Activity activity, String eventID, String remarks) {


        // Event ids containing "PDAF" go only to the channel; all others, null included, go to the
        // plugins and the MBI log. Example: "PDAF_login" reaches only the channel, "abc" only the
        // plugins and MBI.
        if (eventID != null && eventID.contains("PDAF")) {
            channelAccessible.onPrintAdGameEvent(activity, eventID, remarks);
        } else {

            PDThirdPluginManager.getInstance().onPrintAdGameEvent(activity, eventID, remarks);

            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), eventID, remarks);
        }
    }

    @Override
    public String getECID(Activity activity) {
        PlatformLog.d("do getECID()");
        // The ECID comes from the config held by InstanceCore.
        String Ecid = InstanceCore.getConfig().getEcid();
        PlatformLog.d("ecid is :" + Ecid);
        return Ecid;
    }

    @Override
    public void doBindGuest(Activity activity, String bindTypeList) {
        PlatformLog.d("doBindGuest() -> start");
        // Needs the channel's doBindGuest(Activity, String); without it the game gets a FAILED
        // bind callback.
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doBindGuest", new Object[]{activity, bindTypeList}, Activity.class, String.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doBindGuest", new Object[]{activity, bindTypeList}, Activity.class, String.class);
        } else {
            PlatformLog.d("没有渠道绑定游客实现");

            PlatformCallbackHandle.callBackBindGuest(Result.FAILED);
        }

        PlatformLog.d("doBindGuest() -> finish");
    }

    @Override
    public void doUnbindGuest(Activity activity) {
        PlatformLog.d("doUnbindGuest() -> start");
        // Needs the channel's doUnbindGuest(Activity); without it the game gets a FAILED unbind
        // callback.
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doUnbindGuest", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doUnbindGuest", new Object[]{activity}, Activity.class);
        } else {
            PlatformLog.d("没有渠道绑定游客实现");

            PlatformCallbackHandle.callBackUnBindGuest(Result.FAILED);
        }

        PlatformLog.d("doUnbindGuest() -> finish");
    }

    /**
     * 查询玩家登陆类型
     */
    @Override
    public String UserLoginType(Activity activity) {
        PlatformLog.d("UserLoginType() -> start");

        String res = "";

        // Returns the channel's answer cast to String, or "" when the channel has no
        // UserLoginType(Activity).
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "UserLoginType", new Object[]{activity}, Activity.class)) {
            res = (String) ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "UserLoginType", new Object[]{activity}, Activity.class);
        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }

        PlatformLog.d("UserLoginType() -> finish");


        return res;
    }

    @Override
    public void doOpenFBFanPage(Activity activity) {
        PlatformLog.d("doOpenFBFanPage() -> start");
        // Only logs when the channel lacks doOpenFBFanPage(Activity).
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doOpenFBFanPage", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doOpenFBFanPage", new Object[]{activity}, Activity.class);
        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }
        PlatformLog.d("doOpenFBFanPage() -> finish");
    }

    @Override
    public void setSDKLangue(Activity activity, String langue) {
        PlatformLog.d("setSDKLangue() -> start");
        // The language is set through LangueManager, which init set up.
        LangueManager.setSDKLangue(activity, langue);
        PlatformLog.d("setSDKLangue() -> finish");
    }

    @Override
    public String getSDKLangue(Activity activity) {
        PlatformLog.d("getSDKLangue() -> start");
        // The answer comes from LangueManager.getSystermLangue.
        String res = LangueManager.getSystermLangue(activity);
        PlatformLog.d("getSDKLangue() -> finish");

        return res;
    }


    @Override
    public String getSysCountry(Activity activity) {
        PlatformLog.d("getSysCountry() -> start");
        // The country comes straight from LangueManager.
        String res = LangueManager.getSysCountry(activity);
        PlatformLog.d("getSysCountry() -> finish");

        return res;
    }


    @Override
    public Boolean isEuCountry(Activity activity) {
        PlatformLog.d("isEuCountry() -> start");
        Boolean res = false;
        // The answer comes from LangueManager, not from the EU check used at login.
        res = LangueManager.isEuCountry(activity);
        PlatformLog.d("isEuCountry() -> finish");

        return res;
    }


    @Override
    public Boolean requestPermission(Activity activity, String permission, String customParams) {
        Boolean res = false;

        PlatformLog.d("requestPermission() -> start");

        PlatformLog.d(String.format("permission[%s]", permission));

        // The permission utils' answer is returned unchanged; customParams is passed through.
        res = PermissionCheckUtils.getInstance().GamecheckAndrequestPermissionWithType(activity, permission, customParams);

        PlatformLog.d("res:" + res);

        PlatformLog.d("requestPermission() -> finish");

        return res;
    }

    @Override
    public Boolean checkPermission(Activity activity, String permission, String customParams) {

        Boolean res = false;
        PlatformLog.d("checkPermission() -> start");
        PlatformLog.d(String.format("permission[%s]", permission));
        // Same shape as requestPermission but through the check-only call.
        res = PermissionCheckUtils.getInstance().GamecheckPermissionWithType(activity, permission, customParams);
        PlatformLog.d("res:" + res);
        PlatformLog.d("checkPermission() -> finish");

        return res;

    }

    @Override
    public void opencertification(Activity activity) {
        PlatformLog.d("opencertification() -> start");

        // Only logs; no callback is sent.
        PlatformLog.d("opencertification() 海外没有实现");


        PlatformLog.d("opencertification() -> finish");

    }

    @Override
    public void callStoreReview(Activity activity) {
        // The market: scheme link is tried first; if no activity resolves it with
        // MATCH_DEFAULT_ONLY, the http store page opens instead.
        String google_mark_url = "market://details?id=" + activity.getPackageName();
        String google_http_url = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        PlatformLog.d("callStoreReview() -> start");

        Intent GoogleIntent;
        Uri uri = Uri.parse(google_mark_url);
        GoogleIntent = new Intent(Intent.ACTION_VIEW, uri);

        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(GoogleIntent, PackageManager
                .MATCH_DEFAULT_ONLY);

        if (activities.size() > 0) {
            activity.startActivity(GoogleIntent);
        } else {
            uri = Uri.parse(google_http_url);
            GoogleIntent = new Intent(Intent.ACTION_VIEW, uri);

            activity.startActivity(GoogleIntent);
        }

        PlatformLog.d("callStoreReview() -> finish");
    }

    @Override
    public Boolean checkSystemPushFlag(Activity activity) {

        PlatformLog.d("checkSystemPushFlag() -> start");

        // The flag comes straight from SystemUtils and is logged before returning.
        Boolean res = SystemUtils.checkSystemPushFlag(activity);

        PlatformLog.d("checkSystemPushFlag is :" + res);

        PlatformLog.d("checkSystemPushFlag() -> finish");
        return res;

    }


    @Override
    public void getNoticeNodeState(Activity activity, final String noticeNode) {

        PlatformLog.d("getNoticeNodeState() -> start");


        // A reply with code 0 gives SUCCESS with the data object text; a missing data object
        // throws and ends as FAILED; a non-zero code is only logged; text that is not JSON or
        // lacks code also ends as FAILED. The node name is echoed back in each callback.
        NetworkPlatform.getInstance().requestNoticeNode(noticeNode, new OnNetworkCallBack<String, String>() {

            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String s) {

                try {

                    JSONObject responseObj = new JSONObject(s);

                    int errcode = responseObj.getInt("code");
                    if (errcode == 0) {

                        PlatformLog.d("get noticeNode success!:[" + s + "]");

                        JSONObject dataObj = responseObj.getJSONObject("data");

                        if (dataObj != null) {
                            PlatformCallbackHandle.callBackNoticeNode(Result.SUCCESS, dataObj.toString(), noticeNode);
                        } else {
                            PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", noticeNode);
                        }

                    } else {
                        PlatformLog.e("code error :" + s);
                    }
                } catch (Exception e) {

                    PlatformLog.e("getNoticeNodeState error!");
                    PlatformLog.e(e);

                    PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", noticeNode);
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {

                PlatformLog.d("get notice error ");
                // Any request error gives FAILED with "" for this node.
                PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", noticeNode);


            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {


            }
        });

        PlatformLog.d("getNoticeNodeState() -> end");
    }

    @Override
    public void openAppSetting(Activity activity) {
        PlatformLog.d("openAppSetting() -> start");
        // Left entirely to SystemUtils.
        SystemUtils.openAppSetting(activity);
        PlatformLog.d("openAppSetting() -> finish");
    }

    @Override
    public void doCheckGameForbidden(final Activity activity) {


        PlatformLog.d("doCheckGameForbidden() -> start");

        // If reading the stored game info throws, an empty ChannelGameInfo is sent instead; the
        // outcome of the limit request is only logged here.
        ChannelGameInfo gameInfo = null;
        try {
            gameInfo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            gameInfo = new ChannelGameInfo();
        }

        NetworkPlatform.getInstance().requestGameLimit(gameInfo, activity, new OnBaseCallBack() {
            @Override
            public void onSuccess(String result, int total) {

                PlatformLog.d("doCheckGameForbidden  success:" + result);
            }

            @Override
            public void onFailed(String result) {
                PlatformLog.d("doCheckGameForbidden  failed:" + result);
            }

            @Override
            public void onFinish() {
                PlatformLog.d("doCheckGameForbidden  onfinish:");

            }
        });
        PlatformLog.d("doCheckGameForbidden() -> end");
    }

    @Override
    public int getHorizontalOffset(Activity activity) {
        PlatformLog.d("getHorizontalOffset() -> start");

        int offsetHorizontal = 0;

        // The offset comes from NotchScreenManager and is logged at error level.
        offsetHorizontal = NotchScreenManager.getInstance().getHorizontalOffset(activity);

        PlatformLog.e("getHorizontalOffset :" + offsetHorizontal);

        PlatformLog.d("getHorizontalOffset() -> end");
        return offsetHorizontal;
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        int offsetVerticalOffset = 0;
        PlatformLog.d("getVerticalOffset() -> start");
        // The offset comes from NotchScreenManager, the same source as the horizontal one.
        offsetVerticalOffset = NotchScreenManager.getInstance().getVerticalOffset(activity);

        PlatformLog.e("getVerticalOffset :" + offsetVerticalOffset);
        PlatformLog.d("getVerticalOffset() -> end");

        return offsetVerticalOffset;
    }

    /**
     * Signal strength comes straight from SignalManagerUtils.
     */
    @Override
    public int getSignalStrength(Activity activity) {

        //获取返回的wifi信号强度
        return SignalManagerUtils.getInstance().getSignalStrength(activity);
    }

    @Override
    public void reSetGuest(Activity activity) {
        PlatformLog.d("reSetGuest() -> start");
        // Only logs when the channel lacks reSetGuest(Activity).
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "reSetGuest", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "reSetGuest", new Object[]{activity}, Activity.class);
        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }
        PlatformLog.d("reSetGuest() -> finish");
    }


    @Override
    public void payGiftCard(final Activity activity, String params, final String customparams) {
        PlatformLog.d("payGiftCard() -> start");

        // Gift-card pay logs 908 before the throttle check, then 909 after the key check, 910 on
        // success, 911 on a duplicate and 912 on failure; entries carry params where pay uses the
        // goods register id.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "908", params);

        // Own throttle flag with the same 1600 ms window; a throttled call gets a FAILED gift-card
        // callback at once.
        if (canOOAPPay) {
            canOOAPPay = false;
            PlatformLog.d("payGiftCard() ->canPay start ");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                public void run() {
                    PlatformLog.d("payGiftCard() ->set canpay true ");

                    canOOAPPay = true;
                }

            }, 1600);

            // No goods item comes from the game, so one is built from fixed values with params as
            // the fourth argument and 1.00 as the last; plugins and order creation both use it.
            final GoodsItem goodsItem = new GoodsItem("GOOGLE_OOAP_GOODS", "1", "GOOGLE_OOAP_GOODS", params, 1.00);

            PDThirdPluginManager.getInstance().pay(activity, "orderid", goodsItem);

            NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
                @Override
                public void onHandlerResult() {

                }

                @Override
                public void onHandlerError() {

                }

                @Override
                public void onHandlerFinish() {

                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "909", params);

                    // Same order request as pay, with the built goods item.
                    NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), goodsItem, null, customparams, new OnCreateOrderCallBack() {
                        @Override
                        public void onSuccess(String orderId, String timeseed) {

                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "910", params + "||" + orderId + "||" + timeseed);

                            // Duplicate guard against mTempOOAPOrderid, the same rule as pay.
                            if (!TextUtils.equals(orderId, mTempOOAPOrderid)) {
                                mTempOOAPOrderid = orderId;

                                // The channel's payGiftCard(Activity, String, GoodsItem) pays with
                                // the server order id; without it a fixed toast shows and the
                                // FAILED callback is sent, both on the UI thread of the init-time
                                // activity.
                                if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "payGiftCard", new Object[]{activity, orderId, goodsItem}, Activity.class, String.class, GoodsItem.class)) {
                                    ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "payGiftCard", new Object[]{activity, orderId, goodsItem}, Activity.class, String.class, GoodsItem.class);
                                } else {
                                    PlatformLog.d("没有找到渠道礼品码支付对应实现");
                                    myActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(myActivity, "没有找到渠道礼品码支付对应实现", Toast.LENGTH_SHORT).show();
                                            PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                                        }
                                    });


                                }
                            } else {

                                PlatformLog.d("重复订单号,不再进行支付");
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "911", params + "||" + orderId + "||" + timeseed);
                                PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                            }
                        }

                        @Override
                        public void onFailed(String result, String timeseed) {
                            try {

                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "912", params + "||" + timeseed);

                                // Same decode and code "0" toast as pay; event 912 is logged
                                // before decoding, and the FAILED gift-card callback follows in
                                // all cases.
                                JSONObject rOBJ = new JSONObject(DesUtil.getPdxvReceiveString(result));

                                if (rOBJ.has("code")) {

                                    final String code = rOBJ.getString("code");

                                    if (code.isEmpty() == false) {
                                        if (code.equalsIgnoreCase("0")) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();

                            }
                            //执行支付失败回调
                            PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            });
        } else {
            PlatformLog.d("payGiftCard() ->sdk can't pay ");
            PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
        }


        PlatformLog.d("payGiftCard() -> finish");
    }

    @Override
    public void bindPushAccountId(Activity activity, String accountId) {
    }


}
