/*
 * Holds the SDK's login plugins and routes calls to them. A caller first hands over the plugin
 * configuration with setLoginPluginConfig. init then walks that configuration, instantiates and
 * initialises each enabled plugin, and registers it, substituting thirdEmptyLoginImpl when the
 * plugin's class is not in the build. After that, lifecycle events, activity and fragment results,
 * logout and user-info uploads are fanned out to every registered plugin. The per-provider login
 * and share methods instead pick one plugin by a fixed lowercase key. getMoreLoginBeansList reads
 * the same configuration to build PDMoreLoginBeans entries for the flagged providers.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.ThirdSDKUploadUserInfoInterface;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton registry of login plugins, keyed by plugin name and loaded by reflection from the
 * configuration. The lifecycle forwarding methods go through mLoginPluginMaps, which is empty
 * until init() adds a plugin.
 */
public class ThirdManager
{

    /** Class name of the empty login plugin implementation */
    public static final String THIRDLOGING_EMPTY_IMPL_CLASSNAME = "com.obvanix.pd.thirdLogin.thirdEmptyLoginImpl";
    /** Class name of the twitter login plugin implementation */
    public static final String TWITTER_IMPL_CLASSNAME = "com.obvanix.sdk.plugin.twitter.Impl.LoginAccessImpl";
    /** Class name of the wechat login plugin implementation */
    public static final String WECHAT_IMPL_CLASSNAME = "com.obvanix.sdk.plugin.wechat.Impl.LoginAccessImpl";
    /**
     * Created eagerly at class load; all state below lives in this one shared instance.
     */
    private static final ThirdManager ourInstance = new ThirdManager();
    /**
     * Null until setLoginPluginConfig runs, and that method never stores null. init and
     * getMoreLoginBeansList both dereference this field, so setLoginPluginConfig must come first.
     */
    private List<PDLoginPluginConfig> pdLoginPluginConfigs;
    /**
     * Keys are the lowercased plugin names given by init, and the fixed keys of the xxOnLogin
     * methods must match them. A repeated key replaces the earlier plugin. HashMap iteration order
     * is unspecified, so the order in which plugins receive forwarded events is not fixed.
     */
    private final Map<String, LoginPluginInterface> mLoginPluginMaps = new HashMap<>();

    /**
     * Get instance of the third manager.
     *
     * @return the third manager
     */
    public static ThirdManager getInstance()
    {
        return ourInstance;
    }

    private ThirdManager()
    {
    }

    /**
     * Set login plugin config.
     *
     * @param pdLoginPluginConfigs the pd login plugin configs
     */
    public void setLoginPluginConfig(List<PDLoginPluginConfig> pdLoginPluginConfigs)
    {
        // A null or empty list becomes a new empty ArrayList, so init sees isEmpty() rather than
        // null. A non-empty list is kept by reference, not copied, so later changes the caller
        // makes to it are seen here.
        if (pdLoginPluginConfigs == null || pdLoginPluginConfigs.size() < 1)
        {
            this.pdLoginPluginConfigs = new ArrayList<>();
        }
        else
        {
            this.pdLoginPluginConfigs = pdLoginPluginConfigs;
        }
    }

    /**
     * Gets login plugin config.
     *
     * @return the login plugin config
     */
    public List<PDLoginPluginConfig> getLoginPluginConfig()
    {
        // This check only logs: the field is returned as is and is still null when
        // setLoginPluginConfig has never run.
        if (pdLoginPluginConfigs == null || pdLoginPluginConfigs.size() < 1)
        {
            PDLog.e("pdLoginPluginConfigs 为空");
        }
        return pdLoginPluginConfigs;
    }

    /**
     * Add login plugin maps.
     *
     * @param strKey             the str key
     * @param loginPluginInterface the login plugin interface
     */
    public void addLoginPluginMaps(String strKey, LoginPluginInterface loginPluginInterface)
    {
        // Keys are case-sensitive, so a key added outside init must already be lowercase for the
        // xxOnLogin methods to find it.
        mLoginPluginMaps.put(strKey, loginPluginInterface);
    }

    /**
     * Gets login plugin interface.
     *
     * @param strKey the str key
     * @return the login plugin interface
     */
    public LoginPluginInterface getLoginPluginInterface(String strKey)
    {

        // Returns null for an absent key, unlike getLoginImpl, which substitutes an empty
        // implementation.
        if (mLoginPluginMaps.containsKey(strKey))
        {
            return mLoginPluginMaps.get(strKey);
        }
        else
        {
            return null;
        }
    }


    /**
     * Init.
     *
     * @param context the context
     */
    public void init(Context context)
    {
        // Precondition: setLoginPluginConfig has run; otherwise t_config is null and isEmpty()
        // throws NullPointerException outside any try. Calling init again re-creates each plugin
        // and replaces the entries under the same keys.
        List<PDLoginPluginConfig> t_config = getLoginPluginConfig();
        if (t_config.isEmpty())
        {
            PDLog.e("请检查第三方的配置参数是否传入");
        }
        else
        {

            try
            {

                // The inner try handles each entry separately, so a plugin that fails to load or
                // initialise is skipped and the loop moves on. Only an exception escaping the
                // inner catch blocks reaches the outer catch and ends the loop.
                for (int i = 0; i < t_config.size(); i++)
                {
                    PDLoginPluginConfig ts = t_config.get(i);
                    String strPlauginName = ts.getPDLoginPluginName();

                    // Entries are skipped when disabled, unnamed, or named with fewer than two
                    // characters; for example, "x" is skipped while "vk" is processed.
                    if (ts.getPDLoginPluginUsed() == false || strPlauginName == null || strPlauginName.length() <= 1)
                    {
                        continue;
                    }

                    // The implementation class is derived from the lowercased name; for example,
                    // "Naver" gives com.obvanix.sdk.plugin.naver.Impl.LoginAccessImpl.
                    String strfindPluginListName = String.format("com.obvanix.sdk.plugin.%s.Impl.LoginAccessImpl", strPlauginName.toLowerCase());
                    try
                    {
                        // A ClassNotFoundException here means the plugin is not packaged, and it
                        // leads to the empty-implementation fallback below.
                        Class<?> channelAccessClass = Class.forName(strfindPluginListName);
                        // The class needs a public no-argument constructor. A class that does not
                        // implement LoginPluginInterface fails this cast and lands in the generic
                        // catch, so its name stays unregistered.
                        LoginPluginInterface LoginInterFace = (LoginPluginInterface) channelAccessClass.newInstance();
                        if (LoginInterFace != null)
                        {
                            Bundle bundleLoginConfig = new Bundle();
                            PDInfo pdInfo = PDManager.getInstance().getPdInfo();
                            // The whole config entry is passed under the key
                            // "pdloginpluginconfig", together with the debug setting taken from
                            // PDInfo.
                            bundleLoginConfig.putSerializable("pdloginpluginconfig", ts);
                            // Registration happens only after init returns, so a plugin whose init
                            // throws is never added, and getLoginImpl serves an empty
                            // implementation for its key.
                            LoginInterFace.init(context, pdInfo.getDebugMoudle(), bundleLoginConfig);
                            // The plugin is registered under the lowercased name, the key that
                            // the xxOnLogin lookups use.
                            addLoginPluginMaps(strPlauginName.toLowerCase(), LoginInterFace);
                        }
                    }
                    catch (ClassNotFoundException e)
                    {
                        // The missing plugin is reported both as a short toast and in the error
                        // log, with its configured name.
                        String msg = String.format("第三方登录插件[%s]未找到实现,请检查打包配置,默认使用空实现", ts.getPDLoginPluginName());
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        PDLog.e(msg);

                        // If the empty implementation itself cannot be found or instantiated, the
                        // exception leaves this catch block, passes the sibling catch, and reaches
                        // the outer one. That ends the loop and leaves the remaining entries
                        // unprocessed.
                        Class<?> emptyAccessClass = Class.forName(THIRDLOGING_EMPTY_IMPL_CLASSNAME);
                        LoginPluginInterface LoginInterFace = (LoginPluginInterface) emptyAccessClass.newInstance();
                        // The empty implementation is registered without its init being called.
                        addLoginPluginMaps(strPlauginName.toLowerCase(), LoginInterFace);
                    }
                    catch (Exception e) {e.printStackTrace();}
                }
            }
            catch (Exception er) {er.printStackTrace();}

        }
    }

    /**
     * 处理登出
     *
     * @param activity activity
     */
    public void logout(Activity activity)
    {
        // Forwards to each registered plugin with no try block, so an exception from one plugin
        // skips the rest and reaches the caller. The lifecycle methods below work the same way.
        for (String key : mLoginPluginMaps.keySet())
        {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.doLogout(activity);
        }
    }

    /**
     * On pause.
     *
     * @param activity the activity
     */
    public void onPause(Activity activity)
    {
        for (String key : mLoginPluginMaps.keySet())
        {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.onPause(activity);
        }
    }

    /**
     * On resume.
     *
     * @param activity the activity
     */
    public void onResume(Activity activity)
    {
        for (String key : mLoginPluginMaps.keySet())
        {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.onResume(activity);
        }
    }

    /**
     * On stop.
     *
     * @param activity the activity
     */
    public void onStop(Activity activity)
    {
        for (String key : mLoginPluginMaps.keySet())
        {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.onStop(activity);
        }
    }

    /**
     * On destroy.
     *
     * @param activity the activity
     */
    public void onDestroy(Activity activity)
    {
        for (String key : mLoginPluginMaps.keySet())
        {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.onDestroy(activity);
        }
    }

    /**
     * On restart.
     *
     * @param activity the activity
     */
    public void onRestart(Activity activity)
    {
        for (String key : mLoginPluginMaps.keySet())
        {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.onRestart(activity);
        }
    }

    /**
     * On start.
     *
     * @param activity the activity
     */
    public void onStart(Activity activity)
    {
        for (String key : mLoginPluginMaps.keySet())
        {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.onStart(activity);
        }
    }

    /**
     * On activity result.
     *
     * @param context     the context
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data)
    {
        // Every plugin receives each result whatever its requestCode; no filtering happens here.
        for (String key : mLoginPluginMaps.keySet())
        {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * On fragment result.
     *
     * @param fragment    the fragment
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.onFragmentResult(fragment, requestCode, resultCode, data);
        }
    }

    /**
     * Hands the dialog fragment to every registered plugin, with the same uncaught-exception
     * behaviour as the lifecycle methods.
     */
    public  void initThirdOnFragment(DialogFragment fragment) {
        for (String key : mLoginPluginMaps.keySet()) {
            LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
            oneInterface.initThirdOnFragment(fragment);
        }
    }

    /**
     * Passes the user info to every plugin that implements ThirdSDKUploadUserInfoInterface.
     *
     * @param pdPayUserInfo the pd pay user info
     */
    public void UploadUserInfo(PDPayUserInfo pdPayUserInfo)
    {
        try
        {
            // The try covers the whole loop, so the first plugin that throws stops delivery to the
            // plugins after it. The error is logged, not rethrown.
            for (String key : mLoginPluginMaps.keySet())
            {
                LoginPluginInterface oneInterface = mLoginPluginMaps.get(key);
                if(oneInterface instanceof ThirdSDKUploadUserInfoInterface)
                {
                    PDLog.d("find ThirdSDKUploadUserInfoInterface");
                    ThirdSDKUploadUserInfoInterface listInterface = (ThirdSDKUploadUserInfoInterface)oneInterface;
                    listInterface.uploadUserInfo(pdPayUserInfo);
                }
            }
        }
        catch (Exception e)
        {
            PDLog.e("UploadUserInfo error");
            PDLog.e(e);
        }
    }

    /**
     * These values match the fixed keys used by the login and share methods below. Because init
     * registers plugins under the lowercased configured name, a configured name must lowercase to
     * one of these values to be reachable; for example, "Naver" becomes "naver".
     */
    public static class Third_Name{
        public static final String FACEBOOK = "facebook";
        public static final String GOOGLE = "google";
        public static final String VIKI = "viki";
        public static final String VTC = "vtc";
        public static final String WECHAT = "wechat";
        public static final String TWITTER = "twitter";
        public static final String INS = "ins";
        public static final String LINE = "line";
        public static final String NAVER = "naver";
        public static final String GUEST = "guest";
    }

    /**
     * Falls back to a fresh thirdEmptyLoginImpl when the key is absent, so the xxOnLogin methods
     * always have an object to call.
     */
    private LoginPluginInterface getLoginImpl(String key){
        LoginPluginInterface oneInterface = new thirdEmptyLoginImpl();
        try {
            // A key mapped to null, which addLoginPluginMaps accepts, is treated like an absent
            // key.
            LoginPluginInterface found = mLoginPluginMaps.get(key);
            if (found != null) {
                oneInterface = found;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return oneInterface;
    }

    /**
     * Lists enabled entries whose reserve3 equals "1", keeping the configured name's case
     * unchanged. For example, an entry named "Line" yields the resource names
     * "pd_sdk_morelogin_icon_Line" and "pd_sdk_morelogin_name_Line". setLoginPluginConfig must
     * have run, since the list is iterated directly.
     */
    public ArrayList<PDMoreLoginBeans> getMoreLoginBeansList(){
        ArrayList<PDMoreLoginBeans> pdMoreLoginBeansArrayList = new ArrayList<>();
        String baseloginIcon = "pd_sdk_morelogin_icon_";
        String baseloginName = "pd_sdk_morelogin_name_";
        for(int i = 0; i < pdLoginPluginConfigs.size(); ++i) {
            PDLoginPluginConfig config = pdLoginPluginConfigs.get(i);
            String reserve3 = "";
            // A null or empty reserve3 stays "", so the equals check below never receives null.
            if(!TextUtils.isEmpty(config.getPDLoginPluginReserve3())){
                reserve3 = config.getPDLoginPluginReserve3();
            }
            if(config.getPDLoginPluginUsed() && reserve3.equals("1")) {
                PDLog.d(pdLoginPluginConfigs.get(i).getPDLoginPluginName() + " 登陆方式会在morelist里面展示");
                String PluginName = config.getPDLoginPluginName();
                String loginIcon = baseloginIcon + PluginName;
                String loginDisplayName = baseloginName + PluginName;
                // Constructor arguments are, in order: the icon resource name, the plugin name and
                // the display-name resource name.
                PDMoreLoginBeans pdMoreLoginBeans = new PDMoreLoginBeans(loginIcon, PluginName, loginDisplayName);
                pdMoreLoginBeansArrayList.add(pdMoreLoginBeans);
            }
        }
        return pdMoreLoginBeansArrayList;
    }

    /**
     * Each login method hands the call to the plugin under its fixed key. For an unregistered key,
     * the empty implementation's doLogin decides what loginCallback receives.
     */
    public void facebookOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        LoginPluginInterface oneInterface = getLoginImpl("facebook");
        oneInterface.doLogin(fragment, bundle, loginCallback);
    }

    public void googleOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        LoginPluginInterface oneInterface = getLoginImpl("google");
        oneInterface.doLogin(fragment, bundle, loginCallback);
    }

    public void twitterOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        LoginPluginInterface oneInterface = getLoginImpl("twitter");
        oneInterface.doLogin(fragment, bundle, loginCallback);
    }

    public void insOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        LoginPluginInterface oneInterface = getLoginImpl("ins");
        oneInterface.doLogin(fragment, bundle, loginCallback);
    }

    public void vkOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        // The key here is "viki", the Third_Name.VIKI value, not "vk".
        LoginPluginInterface oneInterface = getLoginImpl("viki");
        oneInterface.doLogin(fragment, bundle, loginCallback);
    }

    public void vtcOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        LoginPluginInterface oneInterface = getLoginImpl("vtc");
        oneInterface.doLogin(fragment, bundle, loginCallback);
    }

    public void weChatOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        LoginPluginInterface oneInterface = getLoginImpl("wechat");
        oneInterface.doLogin(fragment, bundle, loginCallback);
    }

    public void twitterShare(Activity activity, PDShareInfo shareInfo, OnShareCallback shareCallback){
        LoginPluginInterface oneInterface = getLoginImpl("twitter");
        try {
            // The share goes through reflection, by the method name "doshare" and the three
            // parameter types listed, which must match the plugin's method. Any exception is only
            // logged, so the caller gets no error from this method.
            BaseMethod.invokeMethodOnExistObject(oneInterface, TWITTER_IMPL_CLASSNAME, "doshare", new Object[]{activity, shareInfo, shareCallback}, Activity.class,PDShareInfo.class, OnShareCallback.class);
        }
        catch (Exception e){
            PDLog.e("调用twitter 分享失败");
        }
    }

    public void weChatShare(Activity activity, PDShareInfo shareInfo, OnShareCallback shareCallback){
        LoginPluginInterface oneInterface = getLoginImpl("wechat");
        try {
            // Makes the same reflective call as twitterShare, against the wechat plugin with
            // WECHAT_IMPL_CLASSNAME.
            BaseMethod.invokeMethodOnExistObject(oneInterface, WECHAT_IMPL_CLASSNAME, "doshare", new Object[]{activity, shareInfo, shareCallback}, Activity.class,PDShareInfo.class, OnShareCallback.class);
        }
        catch (Exception e){
            PDLog.e("调用wechat 分享失败");
        }
    }

    public void lineOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        LoginPluginInterface oneInterface = getLoginImpl("line");
        oneInterface.doLogin(fragment,bundle, loginCallback);
    }

    public void naverOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback){
        // NaverApi reaches the Naver plugin through this method for login, bind and fast login.
        LoginPluginInterface oneInterface = getLoginImpl("naver");
        oneInterface.doLogin(fragment, bundle, loginCallback);
    }
}
