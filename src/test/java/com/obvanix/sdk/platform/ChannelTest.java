/*
 * Loads the channel by class name and checks what reaches the game's callback set through
 * PlatformCallbackHandle. Each callback call is recorded as its method name followed by its
 * arguments, and received takes out the first record with a given name. startChannel must run
 * first so the config, the channel and the recording proxy exist. The tests cover the config,
 * login and account jobs run through the screens that ScreenTestBase opens, pay, the EU consent
 * check and language, runtime permissions, and device state and image picking. Optional channel
 * methods are looked up and then invoked by name through ClassUtils.
 */
package com.obvanix.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvanix.sdk.channel.platform.core.result.Result.CANCEL;
import static com.obvanix.sdk.channel.platform.core.result.Result.FAILED;
import static com.obvanix.sdk.channel.platform.core.result.Result.SUCCESS;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.DisplayCutout;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.AccountScreensTest;
import com.obvanix.pd.UI.ScreenTestBase;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.EuCountryUtils;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.SignalManagerUtils;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.NotchScreenManager;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import signin.ProviderSignIn;

/** The PD channel made and called as GameAccessImpl makes and calls it; results read at the game's receiver. */
public class ChannelTest extends ScreenTestBase {
    private ChannelAccessible channel;
    /**
     * Synchronized so records can be added while received scans; received iterates inside the
     * list's own lock, as a synchronizedList requires.
     */
    private final List<Object[]> got = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startChannel() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformConfig config = PlatformConfig.build(host);
        InstanceCore.setConfig(config);
        // The channel is created by class name and cast to ChannelAccessible; init gets the same
        // config already set on InstanceCore.
        channel = (ChannelAccessible) Class.forName("com.obvanix.sdk.platform.impl.ChannelAccessImpl").newInstance();
        channel.init(host, config);
        // Each call on the proxy is stored as an array of the method name followed by its
        // arguments, or the name alone when args is null, and the proxy returns null.
        PlatformCallbackHandle.setCallback((OnHandleCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnHandleCallback.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>(Collections.singletonList(method.getName()));
                    if (args != null) call.addAll(Arrays.asList(args));
                    got.add(call.toArray());
                    return null;
                }));
    }

    /** Waits for the game's receiver to get the named result; returns its arguments after the name. */
    private Object[] received(String name) throws InterruptedException {
        // The returned record is removed, so results with the same name are taken one per call in
        // arrival order, as the two callBackLogout checks below rely on.
        await(() -> got.stream().anyMatch(call -> call[0].equals(name)));
        synchronized (got) {
            for (Object[] call : got) {
                if (call[0].equals(name)) {
                    got.remove(call);
                    return Arrays.copyOfRange(call, 1, call.length);
                }
            }
        }
        return null;
    }

    @Test
    public void theShippedConfigBuildsAndOneWithoutAnAppKeyDoesNot() throws Exception {
        PlatformConfig config = InstanceCore.getConfig();
        // These values come from the config that ships with the test app; debug mode 1 and
        // portrait orientation are expected.
        assertEquals("obvanix_demo_app", config.getAppKey());
        assertEquals("1000000001", config.getChannelId());
        assertEquals(1, config.getDebugMode());
        assertFalse(config.isLandscape());
        assertEquals("us", PlatformConfig.getChannelParam("PD_DOMAIN_AREA"));

        // With app_key removed for the duration of the lambda, build returns null rather than a
        // config.
        withConfig("app_key", null, () -> assertNull(PlatformConfig.build(Robolectric.buildActivity(Activity.class).get())));
    }

    @Test
    public void loginLogoutAndSwitchUserReachTheGame() throws Exception {
        open(game -> channel.login(game, false));
        // The guest login button opens a confirm dialog, and its confirm view must be clicked
        // before the login result arrives.
        click(screen("PDSDKMainFragment"), "pd_sdk_dialog_login_gu");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm")).performClick();
        Object[] login = received("callBackLogin");
        assertEquals(SUCCESS, login[0]);
        // The token handed to the game must be the one stored for the logged-in account in the
        // local database.
        assertEquals(PDDBManager.getInstance().getLoginAcc().getmToken(), ((Bundle) login[1]).getString("token"));

        channel.logout(game);
        assertEquals(SUCCESS, received("callBackLogout")[0]);
        // switchUser first reports a logout, then shows the login spinner screen instead of
        // logging back in by itself.
        open(game -> channel.switchUser(game));
        assertEquals(SUCCESS, received("callBackLogout")[0]);
        assertNotNull("the account is asked for, not logged in by itself", screen("PDSDKLoginFragmentSpinner"));

        // Choosing the provider with a null name makes its sign-in come back without an account,
        // which the channel reports as FAILED.
        ProviderSignIn.choose("facebook", null);
        // doLoginWithType is not on ChannelAccessible, so it is invoked by reflection with
        // Activity, String and Boolean parameter types.
        open(game -> ClassUtils.invokeMethodOnExistObject(channel, channel.getClass().getName(), "doLoginWithType",
                new Object[]{game, "facebook", false}, Activity.class, String.class, Boolean.class));
        answerSignIn(main);
        assertEquals("the PD side reports a cancelled provider as a failure", FAILED, received("callBackLogin")[0]);
    }

    /** Calls an optional channel method as GameAccessImpl does, by name. */
    private Object optional(String method, Object[] args, Class<?>... types) {
        // The method must be found before it is invoked; the assertion message is the method name.
        assertTrue(method, ClassUtils.findMethod(channel.getClass().getName(), method, args, types));
        return ClassUtils.invokeMethodOnExistObject(channel, channel.getClass().getName(), method, args, types);
    }

    @Test
    public void accountJobsOfTheChannelReachTheGame() throws Exception {
        String name = "n" + System.nanoTime();
        // A name from System.nanoTime keeps the provider account new on each run.
        ProviderSignIn.choose("naver", name);
        open(game -> optional("doLoginWithType", new Object[]{game, "naver", false}, Activity.class, String.class, Boolean.class));
        answerSignIn(main);
        assertEquals(SUCCESS, received("callBackLogin")[0]);
        assertEquals("na_acc_type", optional("UserLoginType", new Object[]{game}, Activity.class));

        open(game -> optional("doUnbindGuest", new Object[]{game}, Activity.class));
        // The main looper is idled 600 ms before the unbind result is awaited.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(SUCCESS, received("callBackUnBindGuest")[0]);
        // After unbinding, the login type falls back to the guest type.
        assertEquals("guest_acc_type", optional("UserLoginType", new Object[]{game}, Activity.class));

        ProviderSignIn.choose("facebook", "b" + System.nanoTime());
        open(game -> optional("doBindGuest", new Object[]{game, "facebook"}, Activity.class, String.class));
        ((android.widget.LinearLayout) view(screen("PDSDKBindGuestFragment"), "pd_sdk_bind_guest_list")).getChildAt(0).performClick();
        answerSignIn(main);
        assertEquals(SUCCESS, received("callBackBindGuest")[0]);

        // The QR session comes from the server, and confirming it on the QR screen gives
        // callBackQrcode SUCCESS.
        String uuid = server.newQrSession();
        open(game -> optional("doStartQRLogin", new Object[]{game, uuid}, Activity.class, String.class));
        click(screen("PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_confirm");
        assertEquals(SUCCESS, received("callBackQrcode")[0]);

        open(game -> channel.userCenter(game));
        assertNotNull(screen("PDSDKUserCenterFragment"));
        // The share target app isn't installed under Robolectric, so sharing ends in a toast that
        // asks the player to install it.
        open(game -> optional("doShare", new Object[]{game, "{\"channel\":\"wechat\",\"text\":\"hi\"}"}, Activity.class, String.class));
        assertEquals("Please install WeChat to share", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payOpensThePayScreenAndTheUnpaidResultIsAFailedPay() throws Exception {
        savedAccount(newEmailAccount("secret1"), "secret1");
        GoodsItem goods = new GoodsItem("1", "1", "60 Gems", "com.obvanix.demo.gems60", 0.99);
        // No purchase is made, so pay reports FAILED with the order id at index 1 and the same
        // goods object at index 3.
        open(game -> channel.pay(game, "order-7", goods));
        Object[] pay = received("callBackPay");
        assertEquals(FAILED, pay[0]);
        assertEquals("order-7", pay[1]);
        assertEquals(goods, pay[3]);
    }

    @Test
    public void theEuCheckAsksOnlyInTheEuAndLanguageAndCountryAreTheDevices() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] passed = new boolean[1];
        OnHandleGPDRCallback gdpr = new OnHandleGPDRCallback() {
            @Override
            public void onSuccess() {
                passed[0] = true;
            }

            @Override
            public void onFailed() {
            }
        };
        // The default qualifiers put the device outside the EU, so onSuccess is called at once,
        // without a dialog.
        EuCountryUtils.getInstance().checkEUCountry(game, gdpr);
        assertTrue("outside the EU the player goes straight on", passed[0]);

        // Qualifiers apply to activities built afterward, so a new activity is made to read
        // country DE; the consent dialog must be accepted before onSuccess.
        RuntimeEnvironment.setQualifiers("de-rDE");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("DE", LangueManager.getSysCountry(game));
        assertTrue(LangueManager.isEuCountry(game));
        passed[0] = false;
        EuCountryUtils.getInstance().checkEUCountry(game, gdpr);
        assertFalse(passed[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(passed[0]);

        // Setting the SDK language changes the language reported but not the country.
        LangueManager.setSDKLangue(game, "fr");
        assertEquals("fr", LangueManager.getSystermLangue(game));
        assertEquals("DE", LangueManager.getSysCountry(game));
    }

    @Test
    public void permissionsAreRequestedCheckedAndAnsweredToTheirCallbacks() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionCheckUtils permissions = PermissionCheckUtils.getInstance();
        permissions.initPermissionUtils(game);
        // CAMERA starts out not granted; the second call also sends the request that the next line
        // checks.
        assertFalse(permissions.GamecheckPermissionWithType(game, Manifest.permission.CAMERA, "c1"));
        assertFalse(permissions.GamecheckAndrequestPermissionWithType(game, Manifest.permission.CAMERA, "c1"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant goes into the shadow before the result, so the later check sees it. The result
        // for REQUEST_GAME_PERMISSION reaches the game as SUCCESS, the permission and the tag c1.
        permissions.onRequestPermissionsResult(PermissionCheckUtils.REQUEST_GAME_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(SUCCESS, Manifest.permission.CAMERA, "c1"), Arrays.asList(received("callBackRequestPermission")));
        assertTrue(permissions.GamecheckPermissionWithType(game, Manifest.permission.CAMERA, "c1"));

        List<String> heard = new ArrayList<>();
        PermissionCheckUtils.CheckLoginPermissionCallback callback = new PermissionCheckUtils.CheckLoginPermissionCallback() {
            @Override
            public void onSuccess(String result) {
                heard.add("success");
            }

            @Override
            public void onFailed(String result) {
                heard.add("failed");
            }

            @Override
            public void onPermissionSetting(String permission, String result) {
                heard.add("setting " + permission);
            }

            @Override
            public void onPermissionSettingExit(String result, String permission) {
                heard.add("exit " + permission);
            }
        };
        String mic = Manifest.permission.RECORD_AUDIO;
        // The permissions are a comma-separated list; CAMERA is already granted, so only
        // RECORD_AUDIO is requested.
        permissions.checkAndrequestPermissionWithType("tips", "warning", 1987101403, Manifest.permission.CAMERA + "," + mic, callback);
        assertEquals(Collections.singletonList(mic), Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        // Denying the microphone shows a dialog, and its positive button opens the settings page
        // for a result.
        permissions.onRequestPermissionsResult(1987101403, new String[]{mic}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull("the settings page opens", shadowOf(game).getNextStartedActivityForResult());
        // The first return from settings, while still denied, adds exit; after the grant, the
        // second return adds success, giving the order setting, exit, success.
        permissions.onActivityResult(game, PermissionCheckUtils.REQUEST_SETTINGS, Activity.RESULT_CANCELED, null);
        shadowOf(game.getApplication()).grantPermissions(mic);
        permissions.onActivityResult(game, PermissionCheckUtils.REQUEST_SETTINGS, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("setting " + mic, "exit " + mic, "success"), heard);
    }

    @Test
    @Config(shadows = AccountScreensTest.Gallery.class)
    public void deviceStateAndImagesReachTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A cutout 80 pixels high along the top edge gives a vertical offset of 80 and a
        // horizontal offset of 0.
        shadowOf(game.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(500, 0, 580, 80), null, null));
        assertEquals(80, NotchScreenManager.getInstance().getVerticalOffset(game));
        assertEquals(0, NotchScreenManager.getInstance().getHorizontalOffset(game));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-50);
        shadowOf(game.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // An RSSI of -50 dBm is bucketed into 5 levels by the platform's calculateSignalLevel, and
        // the helper must report the same level.
        assertEquals(WifiManager.calculateSignalLevel(-50, 5), SignalManagerUtils.getInstance().getSignalStrength(game));
        assertTrue(SignalManagerUtils.getInstance().getSignalStrength(game) > 0);

        // The chooser opens an ACTION_PICK activity for a result; the picked file's bytes must
        // come back unchanged at the path handed to the game.
        ImageFilePath.ShowFileChoose(game, 1, 0);
        assertEquals(Intent.ACTION_PICK, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        ImageFilePath.onActivityResult(game, ImageFilePath.REQUEST_PICK_IMAGE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Object[] image = received("callBackImagePath");
        assertEquals(SUCCESS, image[0]);
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(new File((String) image[1]).toPath())));
        // A cancelled pick is reported to the game as CANCEL.
        ImageFilePath.onActivityResult(game, ImageFilePath.REQUEST_PICK_IMAGE, Activity.RESULT_CANCELED, null);
        assertEquals(CANCEL, received("callBackImagePath")[0]);

        // Saving the picked image back through the storage-permission check reports SUCCESS.
        ImageFilePath.checkStoragePermissionAndSave(game, (String) image[1]);
        assertEquals(SUCCESS, received("callBackSaveImage")[0]);
    }
}
