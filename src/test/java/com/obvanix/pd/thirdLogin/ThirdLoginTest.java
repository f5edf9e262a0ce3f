/*
 * Runs each provider's login, bind and fast login through its ThirdApiInterface singleton, hosted
 * by a dialog fragment that registers with ThirdManager and forwards activity results to it.
 * openScreen builds a fresh host activity and shows that fragment, and is called again before each
 * flow since a successful flow finishes the host. Provider replies come from answerSignIn, from a
 * redirect in the Instagram web page, or from a WeChat response sent through the declared entry
 * activity; results are read with nextResult and the saved account with PDDBManager. Other tests
 * cover cancelled and offline sign-ins, missing provider apps, shares, and ThirdManager with no
 * plugin or one that is not packed.
 */
package com.obvanix.pd.thirdLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obvanix.PDTestBase;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import signin.ProviderSignIn;

/** The nine providers' login, bind and fast login through their XxxApi, as the login screens call them. */
public class ThirdLoginTest extends PDTestBase {
    /** Stands for the login screens: forwards activity results to the plugins as they do. */
    public static class LoginFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Registering here means ThirdManager knows the fragment before any provider API is
            // called on it.
            super.onCreate(savedInstanceState);
            ThirdManager.getInstance().initThirdOnFragment(this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Sign-in activities answer through activity results, so they must reach ThirdManager
            // for the plugins to see them.
            ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Replaced by each openScreen call; flows use the latest pair.
     */
    private FragmentActivity host;
    private LoginFragment screen;

    @Before
    public void openScreen() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen = new LoginFragment();
        // Empty arguments give the API calls a non-null bundle; idling shows the dialog so the
        // fragment is attached before use.
        screen.setArguments(new Bundle());
        screen.show(host.getSupportFragmentManager(), "login");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Instagram's page redirects with the token of the chosen account. */
    private void answerInstagram(String name) {
        // Instagram login starts the SDK web page activity, which is built here from the recorded
        // intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        PDUCPaymentActivity page = Robolectric.buildActivity(PDUCPaymentActivity.class, started).setup().get();
        WebView web = page.findViewById(page.getResources().getIdentifier("pd_sdk_user_center_webview", "id", page.getPackageName()));
        String redirect = PropertiesUtil.getCommPro(app, "login_plugin_ins_reserve1");
        // The redirect address comes from the packed properties; handing the page a URL with the
        // access token in its fragment is how the plugin receives the token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "#access_token=ins-token-" + name);
    }

    private void answer(String provider, String name) {
        if (provider.equals("ins")) {
            answerInstagram(name);
        } else {
            answerSignIn(host);
        }
    }

    /** Login, then bind a new guest to another account of the provider, then fast login to it. */
    private void loginBindAndFastLogin(ThirdApiInterface api, String provider, String prefix) throws Exception {
        String name = "a" + System.nanoTime();
        ProviderSignIn.choose(provider, name);
        // Login runs against the first screen; answer then replies as the chosen account.
        api.Login(screen, screen.getArguments());
        answer(provider, name);
        Result login = nextResult();
        assertEquals(PDReflectResult.LOGIN, login.job);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, login.code);
        // The account id is the provider prefix plus the chosen name, e.g. "fb_" followed by "a"
        // and the nanoTime digits for Facebook.
        assertEquals(prefix + name, login.data.getString("account_id"));
        assertEquals(prefix + name, PDDBManager.getInstance().getLoginAcc().getmAcc());
        assertTrue(host.isFinishing());

        Answer<HttpMoudleBase> guest = new Answer<>();
        // A new device guest is saved as the logged-in account so the bind below has a guest to
        // bind.
        PDRegisterRequest.RegistByDevice(app, guest);
        JSONObject g = new JSONObject(guest.get().value.getData().toString());
        PDDBManager.getInstance().login("Guest_" + g.getString("id"), g.getString("token"), g.getString("userid"), "ACCOUNT", "guest_acc_type");
        String bound = "b" + System.nanoTime();
        ProviderSignIn.choose(provider, bound);
        // The successful login finished the host, so a fresh host and screen are needed.
        openScreen();
        api.Bind(screen, screen.getArguments());
        answer(provider, bound);
        Result bind = nextResult();
        assertEquals(PDReflectResult.BIND_GUEST, bind.job);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, bind.code);
        // Bind keeps the guest's userid and gives it the provider account name.
        assertEquals(g.getString("userid"), PDDBManager.getInstance().getLoginAcc().getmUserID());
        assertEquals(prefix + bound, PDDBManager.getInstance().getLoginAcc().getmAcc());
        assertTrue(host.isFinishing());

        openScreen();
        api.FastLogin(screen, screen.getArguments());
        // Fast login signs in as the bound provider account, so the result carries the guest's
        // userid.
        answer(provider, bound);
        Result fast = nextResult();
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, fast.code);
        assertEquals(g.getString("userid"), fast.data.getString("userid"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void facebook() throws Exception {
        loginBindAndFastLogin(FacebookApi.getInstance(), "facebook", "fb_");
    }

    @Test
    public void twitter() throws Exception {
        loginBindAndFastLogin(TwiiterApi.getInstance(), "twitter", "T_");
    }

    @Test
    public void instagram() throws Exception {
        loginBindAndFastLogin(InsApi.getInstance(), "ins", "INS_");
    }

    @Test
    public void line() throws Exception {
        loginBindAndFastLogin(LineApi.getInstance(), "line", "L_");
    }

    @Test
    public void naver() throws Exception {
        loginBindAndFastLogin(NaverApi.getInstance(), "naver", "N_");
    }

    @Test
    public void vk() throws Exception {
        // The VK flows need the VK app's package installed; without it Login only shows a toast
        // and fails, as a later test checks.
        shadowOf(app.getPackageManager()).installPackage(newPackage("com.vkontakte.android"));
        loginBindAndFastLogin(VKApi.getInstance(), "vk", "VK_");
    }

    @Test
    public void vtc() throws Exception {
        loginBindAndFastLogin(VTCApi.getInstance(), "vtc", "VTC_");
    }

    private static android.content.pm.PackageInfo newPackage(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void cancelledSignInFailsAndTheScreenStays() throws Exception {
        // A null name makes the sign-in come back without an account, so the login fails and the
        // host stays open.
        ProviderSignIn.choose("facebook", null);
        FacebookApi.getInstance().Login(screen, screen.getArguments());
        answerSignIn(host);
        Result login = nextResult();
        assertEquals(ResultCode.RESULT_CODE_FAIL, login.code);
        assertFalse(host.isFinishing());
    }

    @Test
    public void aFailedServerCheckFailsTheLogin() throws Exception {
        ProviderSignIn.choose("facebook", "offline");
        FacebookApi.getInstance().Login(screen, screen.getArguments());
        // The network is removed after the sign-in starts but before its answer, so the server
        // step after sign-in fails.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        answerSignIn(host);
        assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);
        assertFalse(host.isFinishing());
    }

    @Test
    public void withoutTheVkAppTheLoginFails() throws Exception {
        VKApi.getInstance().Login(screen, screen.getArguments());
        assertEquals("Please install the VK app first", ShadowToast.getTextOfLatestToast());
        // The failure result arrives only after the looper advances two seconds, not right after
        // the toast.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);
    }

    /** Where the provider's app or service is missing, each flow ends in the plugin's failure. */
    private void unavailable(ThirdApiInterface api, String toast) throws Exception {
        // Login fails with the given toast and keeps the host; bind and fast login also fail but
        // finish the host, and fast login shows the generic failure toast.
        api.Login(screen, screen.getArguments());
        assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);
        assertTrue(ShadowToast.showedToast(toast));
        assertFalse(host.isFinishing());

        openScreen();
        api.Bind(screen, screen.getArguments());
        Result bind = nextResult();
        assertEquals(PDReflectResult.BIND_GUEST, bind.job);
        assertEquals(ResultCode.RESULT_CODE_FAIL, bind.code);
        assertTrue(host.isFinishing());

        openScreen();
        api.FastLogin(screen, screen.getArguments());
        assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);
        assertEquals("Login failed, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    @Test
    public void google() throws Exception {
        unavailable(GoogleApi.getInstance(), "Google Play services are not available on this device");
    }

    /** WeChat's app answers through the entry activity that the manifest declares. */
    private void weChatAnswers(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response travels as a bundle, and the content names the app id from the packed
        // properties.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + PropertiesUtil.getCommPro(app, "login_plugin_wechat_appid");
        MMessageActV2.send(app, args);
        // Robolectric only records the started intent, so the entry activity is built from it by
        // hand with the token extra added.
        Intent started = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals("com.obvanix.temp.wxapi.WXEntryActivity", started.getComponent().getClassName());
        Robolectric.buildActivity(com.obvanix.temp.wxapi.WXEntryActivity.class, started).create();
    }

    @Test
    public void weChat() throws Exception {
        unavailable(WechatApi.getInstance(), "Please install WeChat first");

        openScreen();
        WechatApi.getInstance().Login(screen, screen.getArguments());
        // The first result after Login is discarded; the login result checked below comes from the
        // WeChat response.
        nextResult();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "weixin-token-w" + System.nanoTime();
        weChatAnswers(resp);
        Result login = nextResult();
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, login.code);
        // A WeChat login is saved under "Wechat_" plus the userid the server returned.
        assertEquals("Wechat_" + login.data.getString("userid"), PDDBManager.getInstance().getLoginAcc().getmAcc());
    }

    /**
     * Records the code of the last callback, whichever of the three it was, so the test can read
     * one value.
     */
    private static class Shared implements OnShareCallback {
        Integer code;

        public void onSuccess(int code, String msg) {
            this.code = code;
        }

        public void onFailed(int code, String msg) {
            this.code = code;
        }

        public void onCancel(int code, String msg) {
            this.code = code;
        }
    }

    @Test
    public void sharesHandBackTheirResult() throws Exception {
        PDShareInfo info = new PDShareInfo();
        info.setSharePlatform(1);
        info.setShareType(1);
        info.setText("level 7!");

        Shared wechat = new Shared();
        ThirdManager.getInstance().weChatShare(host, info, wechat);
        // The install toast is shown, yet the response sent through the entry activity still
        // reaches the callback with code 0.
        assertEquals("Please install WeChat to share", ShadowToast.getTextOfLatestToast());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(resp);
        assertEquals(Integer.valueOf(0), wechat.code);

        ProviderSignIn.choose("twitter", "poster");
        Shared twitter = new Shared();
        ThirdManager.getInstance().twitterShare(host, info, twitter);
        // The Twitter share starts an activity for a result; that activity is built from the
        // intent and its result is forwarded through PDManager.onActivityResult as a game would.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity compose = Robolectric.buildActivity(ProviderSignIn.class, started.intent).create().get();
        PDManager.getInstance().onActivityResult(host, started.requestCode, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        assertEquals(Integer.valueOf(0), twitter.code);
    }

    @Test
    public void withNoPluginRegisteredTheLifecycleCallsPassThrough() throws Exception {
        // The constructor is private, so reflection makes an instance apart from the singleton;
        // with a null plugin list these lifecycle calls must return without error.
        java.lang.reflect.Constructor<ThirdManager> make = ThirdManager.class.getDeclaredConstructor();
        make.setAccessible(true);
        ThirdManager none = make.newInstance();
        none.setLoginPluginConfig(null);
        none.init(app);
        none.onResume(host);
        none.logout(host);
    }

    @Test
    public void aPluginThatIsNotPackedFallsBackToTheEmptyOne() throws Exception {
        PDLoginPluginConfig kakao = new PDLoginPluginConfig();
        kakao.setPDLoginPluginName("Kakao");
        kakao.setPDLoginPluginUsed(true);
        ThirdManager.getInstance().setLoginPluginConfig(Collections.singletonList(kakao));
        ThirdManager.getInstance().init(app);
        // Kakao is enabled but not packed, so init shows a toast naming it.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Kakao"));
        final boolean[] failed = {false};
        // The lowercase name still finds an interface, the fallback one, whose doLogin calls
        // onFailed before returning.
        ThirdManager.getInstance().getLoginPluginInterface("kakao").doLogin(screen, new Bundle(), new ThirdLoginCallback() {
            public void onSuccess(int code, PDThirdUserInfo info) {
            }

            public void onFailed(int code, PDThirdUserInfo info) {
                failed[0] = true;
            }

            public void onCancel(int code, PDThirdUserInfo info) {
            }
        });
        assertTrue(failed[0]);
    }
}
