/*
 * Drives GameAccessImpl as the example GameActivity starts and calls it, reading each result from
 * GameReceiver.received, where an entry is the callback name followed by its values. Setup grants
 * audio recording before the game is built, so init runs without a permission prompt, then keeps
 * the game's platform object. got() waits for a named entry and removes it, so a second call with
 * the same name waits for a new reply. pdScreen() and webPage() consume the game's
 * started-activity intents, and gameStarted() registers a player with a fresh uid so records on
 * the local server can be matched to one test.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import static com.obvanix.sdk.channel.platform.core.result.Result.FAILED;
import static com.obvanix.sdk.channel.platform.core.result.Result.SUCCESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.AccountScreensTest;
import com.obvanix.pd.UI.ScreenTestBase;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import example.GameActivity;
import example.GameReceiver;
import signin.ProviderSignIn;
import voice.VoiceEngine;

/** GameAccessImpl as the example game starts and calls it; results read at the game's receiver. */
public class GameAccessImplTest extends ScreenTestBase {
    private GameActivity game;
    private GameAccessImpl platform;

    @Before
    public void startGame() {
        GameReceiver.received.clear();
        // Granted before the game is built; the init test below shows that with it denied, the
        // game asks first and init waits for the answer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        platform = game.platform;
        // Runs the work the game posted while starting, such as init.
        idle();
    }

    /** Waits for the game's receiver to get the named result; returns its values. */
    private Object[] got(String name) throws InterruptedException {
        // await polls until an entry with the name exists; the lookup then repeats under the
        // list's lock.
        await(() -> GameReceiver.received.stream().anyMatch(entry -> entry[0].equals(name)));
        // Search and removal happen in one block synchronized on the list, so they see one state
        // as long as writers lock it too.
        synchronized (GameReceiver.received) {
            // findFirst takes the earliest entry with the name, so two replies of one name come
            // back in arrival order.
            Object[] entry = GameReceiver.received.stream().filter(e -> e[0].equals(name)).findFirst().get();
            GameReceiver.received.remove(entry);
            // Drops the name: an entry {"callBackPay", FAILED, "", ""} gives {FAILED, "", ""}.
            return Arrays.copyOfRange(entry, 1, entry.length);
        }
    }

    /** The PD screen the platform opened on the game, once it is open. */
    private PDSDKMainActivity pdScreen() throws InterruptedException {
        // A one-element array because the lambda can only capture effectively final locals.
        Intent[] opened = new Intent[1];
        await(() -> {
            // Each poll consumes one started intent, and intents for other activities are dropped,
            // so any web page started just before is lost.
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(PDSDKMainActivity.class.getName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        // main is the base class's field, which helpers such as answerSignIn work on.
        main = Robolectric.buildActivity(PDSDKMainActivity.class, opened[0]).setup().get();
        idle();
        return main;
    }

    private String webPage() {
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PDUCPaymentActivity.class, started).setup().get();
        return shadowOf((android.webkit.WebView) page.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"))).getLastLoadedUrl();
    }

    private ChannelGameInfo gameStarted() {
        ChannelGameInfo player = new ChannelGameInfo();
        // nanoTime makes each test's uid unique, so server lines and orders can be traced to this
        // player.
        player.setGameUid("uid" + System.nanoTime());
        player.setRoleId("hero-1");
        player.setServerId("1");
        platform.gameStarted(game, player);
        return player;
    }

    /** Ends the pay tap window of 1600 ms that a pay opened. */
    private static void afterPayWindow() {
        // Pay tests call this last so the window is over before the next test pays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void initSucceedsAfterThePermissionStepAndFailsWithoutAConfig() throws Exception {
        // Setup already started the game with permission granted, so its init reply is waiting.
        assertEquals(SUCCESS, got("callBackInit")[0]);
        assertTrue(InstanceCore.getChannelAccessible() instanceof ChannelAccessImpl);
        assertNotNull(MBIServiceManager.getContext());
        // The cs_open property is stored by init asynchronously, so it is awaited rather than read
        // once.
        await(() -> "1".equals(app.getSharedPreferences("pd_platform_property", Context.MODE_PRIVATE).getString("cs_open", null)));

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        GameActivity asking = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The first game's reply was removed by got() above, so a count of zero here belongs to
        // the new game alone.
        assertEquals("the game hears of init only after the permission step", 0, GameReceiver.received.stream().filter(e -> e[0].equals("callBackInit")).count());
        // Answering the request as granted lets init finish and report.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SUCCESS, got("callBackInit")[0]);

        // withConfig runs the block with app_key unset; init then reports FAILED to the same
        // receiver.
        withConfig("app_key", null, () -> {
            new GameAccessImpl().init(Robolectric.buildActivity(Activity.class).setup().get(), true);
            assertEquals(FAILED, got("callBackInit")[0]);
        });
    }

    @Test
    public void loginOfBothKindsLogoutExitSwitchUserAndUserCenter() throws Exception {
        // A guest login: the guest button on the main fragment, then the confirm button in the
        // dialog it shows.
        platform.login(game, false);
        click(pdScreen().getSupportFragmentManager().findFragmentByTag("PDSDKMainFragment"), "pd_sdk_dialog_login_gu");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm")).performClick();
        assertEquals(SUCCESS, got("callBackLogin")[0]);

        String name = "n" + System.nanoTime();
        // choose sets which account the fake provider returns; the saved account name then carries
        // the "N_" prefix.
        ProviderSignIn.choose("naver", name);
        platform.loginWithType(game, "naver", false);
        pdScreen();
        answerSignIn(main);
        assertEquals(SUCCESS, got("callBackLogin")[0]);
        assertEquals("N_" + name, PDDBManager.getInstance().getLoginAcc().getmAcc());

        platform.logout(game);
        assertEquals(SUCCESS, got("callBackLogout")[0]);
        // Switching user reports a logout and opens the login screen with its spinner.
        platform.switchUser(game);
        assertEquals(SUCCESS, got("callBackLogout")[0]);
        assertNotNull(pdScreen().getSupportFragmentManager().findFragmentByTag("PDSDKLoginFragmentSpinner"));
        platform.userCenter(game);
        assertNotNull(pdScreen().getSupportFragmentManager().findFragmentByTag("PDSDKUserCenterFragment"));
        platform.exit(game);
        assertEquals(SUCCESS, got("callBackExit")[0]);
    }

    @Test
    public void gameStartSetsUpAnalyticsPushCustomerServiceAndVoiceForThePlayer() throws Exception {
        ChannelGameInfo player = gameStarted();
        // The analytics login line holds uid, role and server separated by bars.
        await(() -> server.mbiLines("login").stream().anyMatch(line -> line.contains("|" + player.getGameUid() + "|hero-1|1")));
        await(() -> ShadowLog.getLogsForTag("PDPlatform").stream().anyMatch(log -> log.msg.startsWith("doCheckGameForbidden  success:")
                && log.msg.contains("\"forbidden\":false")));
        boolean pushStarted = false;
        // Every started service is drained, since any of them may be the push service.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            pushStarted |= service.getComponent().getClassName().equals(PDPushService.class.getName());
        }
        assertTrue(pushStarted);
        assertNotNull(VoiceEngine.current());
        platform.callCustomerService(game);
        // The service URL uses the player from gameStarted, not ids set elsewhere.
        assertTrue(webPage().contains("&uid=" + player.getGameUid() + "&role_id=hero-1&server_id=1"));
    }

    @Test
    public void theGoodsListGetsTheStorePricesThroughTheChannel() throws Exception {
        platform.goodsData(game);
        Object[] goods = got("callBackProductData");
        assertEquals(SUCCESS, goods[0]);
        // The product data is a JSON array string; its first item's price comes from the store
        // through the channel.
        assertEquals("0.99", new JSONArray((String) goods[1]).getJSONObject(0).getString("goods_dis_price"));
    }

    @Test
    public void payMakesTheOrderOpensThePayScreenAndASecondTapIsRefused() throws Exception {
        // Paying needs a logged-in account, so one is created and saved first.
        savedAccount(newEmailAccount("secret1"), "secret1");
        ChannelGameInfo player = gameStarted();
        GoodsItem gems = new GoodsItem("1", "1", "60 Gems", "com.obvanix.demo.gems60", 0.99);
        // Two taps in a row: the second falls inside the pay window and is refused at once, so the
        // first callBackPay reply is that refusal with empty second and third values.
        platform.pay(game, gems, "chest-7");
        platform.pay(game, gems, "chest-7");
        Object[] refused = got("callBackPay");
        assertEquals(Arrays.asList(FAILED, "", ""), Arrays.asList(refused).subList(0, 3));
        // Extra "content" 1010 is what the test uses to tell the pay screen.
        assertEquals("the pay screen opens", 1010, pdScreen().getIntent().getIntExtra("content", 0));
        // The first tap's own reply comes next and still fails, yet its order id matches an order
        // the server holds for this player.
        Object[] unpaid = got("callBackPay");
        assertEquals(FAILED, unpaid[0]);
        assertEquals(player.getGameUid(), server.orders().stream().filter(o -> o.orderId.equals(unpaid[1])).findFirst().get().uid);
        // The fourth value is the item passed to pay.
        assertEquals(gems, unpaid[3]);
        afterPayWindow();
    }

    @Test
    public void payWithLimitPastTheLimitShowsTheLimitToast() throws Exception {
        gameStarted();
        // A limit of 1 is below the item's 14.99 price, so the pay is refused.
        platform.payWithLimit(game, 1, new GoodsItem("5", "1", "980 Gems", "com.obvanix.demo.gems980", 14.99), "chest-8");
        assertEquals(FAILED, got("callBackPay")[0]);
        // Idling lets the posted toast show before it is read.
        idle();
        assertEquals("This payment is over your spending limit", ShadowToast.getTextOfLatestToast());
        afterPayWindow();
    }

    @Test
    public void anOwnedGiftCardItemIsToldAndPaidOut() throws Exception {
        // The purchase is added to the fake store before the game starts, so the start-up check
        // finds it and reports it as owned.
        Purchase gift = BillingClient.addPurchase("com.obvanix.demo.pack.ooap", false, "");
        gameStarted();
        assertEquals("com.obvanix.demo.pack.ooap", got("callBackGiftCardOwned")[0]);
        platform.payGiftCard(game, "com.obvanix.demo.pack.ooap", "card-1");
        Object[] paid = got("callBackPayGiftCard");
        assertEquals(SUCCESS, paid[0]);
        // The server's credited map is keyed by purchase token; its value must equal the reply's
        // second value.
        assertEquals(paid[1], server.credited().get(gift.getPurchaseToken()));
        afterPayWindow();
    }

    @Test
    public void historyServerListTokensAndNoticeNodes() throws Exception {
        gameStarted();
        platform.payHistory(game, 1, 10);
        assertEquals(SUCCESS, got("callbackPayHistory")[0]);
        platform.getHost(game);
        assertEquals(SUCCESS, got("callBackHost")[0]);

        Map<String, String> params = new HashMap<>();
        params.put("token", "not-a-token");
        platform.verifyToken("/superme", params);
        assertEquals(FAILED, got("callbackVerifyToken")[0]);
        // The token is read from the JSON of a freshly saved account, so the server knows it.
        params.put("token", new JSONObject(savedAccount(newEmailAccount("secret1"), "secret1").toString()).getString("token"));
        platform.verifyToken("/superme", params);
        assertEquals(SUCCESS, got("callbackVerifyToken")[0]);
        // Points the billing host at port 1 of localhost, where these requests fail, so both
        // report FAILED.
        withConfig("debug_billing_url", "http://127.0.0.1:1", () -> {
            platform.getHost(game);
            assertEquals(FAILED, got("callBackHost")[0]);
            platform.verifyToken("/superme", params);
            assertEquals(FAILED, got("callbackVerifyToken")[0]);
        });

        server.setNoticeNode("mail", true);
        platform.getNoticeNodeState(game, "mail");
        Object[] node = got("callBackNoticeNode");
        // Slot 1 holds the node's JSON, slot 2 the node name asked for.
        assertEquals(Arrays.asList(SUCCESS, "mail"), Arrays.asList(node[0], node[2]));
        assertEquals(1, new JSONObject((String) node[1]).getInt("state"));
    }

    @Test
    public void guestBindingLoginTypeQrLoginAndShareGoThroughTheChannel() throws Exception {
        String name = "n" + System.nanoTime();
        ProviderSignIn.choose("naver", name);
        platform.loginWithType(game, "naver", false);
        pdScreen();
        answerSignIn(main);
        got("callBackLogin");
        // A naver login is reported under this type name.
        assertEquals("na_acc_type", platform.UserLoginType(game));
        platform.doUnbindGuest(game);
        pdScreen();
        // 600 ms of looper time lets the delayed step of unbinding run before its reply is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(SUCCESS, got("callBackUnBindGuest")[0]);

        ProviderSignIn.choose("facebook", "b" + System.nanoTime());
        platform.doBindGuest(game, "facebook");
        ((LinearLayout) view(pdScreen().getSupportFragmentManager().findFragmentByTag("PDSDKBindGuestFragment"), "pd_sdk_bind_guest_list")).getChildAt(0).performClick();
        answerSignIn(main);
        assertEquals(SUCCESS, got("callBackBindGuest")[0]);

        // The server makes a QR session; confirming it on the QR fragment logs it in.
        String uuid = server.newQrSession();
        platform.doStartQRLogin(game, uuid);
        click(pdScreen().getSupportFragmentManager().findFragmentByTag("PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_confirm");
        assertEquals(SUCCESS, got("callBackQrcode")[0]);

        // WeChat is not installed, so sharing to it only shows a toast.
        platform.doShare(game, "{\"channel\":\"wechat\",\"text\":\"hi\"}");
        idle();
        assertEquals("Please install WeChat to share", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesCustomerServiceAndVoiceForThePlayer() throws Exception {
        ChannelGameInfo player = gameStarted();
        // Zero flags and an empty reload text; only the loaded URL is checked.
        platform.callWebView(game, "http://127.0.0.1:18231/web/agreement", 0, 0, "Close", "");
        assertEquals("http://127.0.0.1:18231/web/agreement", webPage());
        platform.WebInvestigation(game);
        assertTrue(webPage().endsWith("/html/dispatch/list.html?app_key=obvanix_demo_app&uid=" + player.getGameUid()));
        platform.callCustomerServiceWeb(game);
        assertTrue(webPage().startsWith("http://127.0.0.1:18231/faq?"));

        platform.PGVJoinTeamRoom("team-9");
        platform.PGVOpenMic();
        assertEquals("team-9", VoiceEngine.current().room);
        assertTrue(VoiceEngine.current().mic);
        platform.PGVStartRecording();
        File recording = VoiceEngine.current().recording;
        platform.PGVStopRecording();
        // The upload reply's second and third values are the server address and the file id used
        // to play it back.
        Object[] upload = got("callBackVoiceUpload");
        assertEquals(SUCCESS, upload[0]);
        platform.PGVPlayServerRecordedFile((String) upload[1], (String) upload[2]);
        // Playback downloads to a file named with "pgv_" and the id; its bytes must equal the
        // local recording's.
        await(() -> VoiceEngine.current().playing != null && VoiceEngine.current().playing.endsWith("pgv_" + upload[2]));
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(new File(VoiceEngine.current().playing).toPath()));
    }

    @Test
    public void gameEventsLocalNotificationsAndThePushToken() throws Exception {
        // Lines already present are counted first so only new lines are searched.
        int events = server.mbiLines("gameevent").size();
        platform.PDPrintGameEvent(game, "970", "level-up");
        await(() -> server.mbiLines("gameevent").subList(events, server.mbiLines("gameevent").size()).stream().anyMatch(l -> l.endsWith("|970|level-up")));

        PDPushResolverHelper store = new PDPushResolverHelper(app);
        // One hour ahead; its date, hour and minute are split into the bundle fields the notice
        // uses.
        long later = System.currentTimeMillis() + 3600000;
        Bundle notice = new Bundle();
        notice.putString("title", "Energy");
        notice.putString("content", "Energy is full");
        notice.putString("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(later));
        notice.putString("hour", new SimpleDateFormat("H", Locale.US).format(later));
        notice.putString("min", new SimpleDateFormat("m", Locale.US).format(later));
        platform.addLocalNotification(game, notice);
        // Reading the store directly shows the notice was saved and then cleared.
        assertEquals("Energy", store.getNextPushNotify(0).getTitle());
        platform.clearLocalNotifications(game);
        assertNull(store.getNextPushNotify(0));
        String token = platform.getPushToken(game);
        assertFalse(token.isEmpty());
        // Two calls return the same non-empty token.
        assertEquals(token, platform.getPushToken(game));
    }

    @Test
    @Config(shadows = AccountScreensTest.Gallery.class)
    public void deviceQueriesPermissionsImagesAndSettings() throws Exception {
        platform.setSDKLangue(game, "ja");
        assertEquals("ja", platform.getSDKLangue(game));
        assertEquals("US", platform.getSysCountry(game));
        assertFalse(platform.isEuCountry(game));
        assertEquals("1000000001", platform.getChannelID(game));
        assertEquals("", platform.getECID(game));
        // Five API levels asked through getApiAvailable plus level 5 through apiAvailable: only 1
        // and 2 are available.
        assertEquals(Arrays.asList(true, true, false, false, false, false),
                Arrays.asList(platform.getApiAvailable(game, 1), platform.getApiAvailable(game, 2), platform.getApiAvailable(game, 3),
                        platform.getApiAvailable(game, 4), platform.getApiAvailable(game, 5), platform.apiAvailable(5)));
        assertEquals(0, platform.getHorizontalOffset(game) + platform.getVerticalOffset(game));
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The expected value uses the same five-level signal scale on the shadow's RSSI.
        assertEquals(android.net.wifi.WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5), platform.getSignalStrength(game));
        assertTrue(platform.checkSystemPushFlag(game));

        // Camera is not granted, so both the check and the request return false; the outcome
        // arrives later through onRequestPermissionsResult.
        assertFalse(platform.checkPermission(game, Manifest.permission.CAMERA, "photo"));
        assertFalse(platform.requestPermission(game, Manifest.permission.CAMERA, "photo"));
        game.onRequestPermissionsResult(com.obvanix.utils.PDUtils.PermissionCheckUtils.REQUEST_GAME_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denied result comes back with the permission and the reason text given when asking.
        assertEquals(Arrays.asList(FAILED, Manifest.permission.CAMERA, "photo"), Arrays.asList(got("callBackRequestPermission")));

        platform.callStoreReview(game);
        // Store review opens the store page for the game's own package.
        assertEquals("http://play.google.com/store/apps/details?id=" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
        platform.openAppSetting(game);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        // Starts a pick for result; the result is fed back by hand with a two-byte temp file's
        // URI.
        platform.getImagePath(game, 1, 0);
        assertEquals(Intent.ACTION_PICK, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{7, 7});
        platform.onActivityResult(game, ImageFilePath.REQUEST_PICK_IMAGE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Object[] image = got("callBackImagePath");
        assertEquals(SUCCESS, image[0]);
        // Saves the image at the path the pick returned.
        platform.doSaveImageToPhotoLibrary(game, (String) image[1]);
        assertEquals(SUCCESS, got("callBackSaveImage")[0]);
    }

    @Test
    public void theGamesLifecycleReachesThePlugins() throws Exception {
        ChannelGameInfo player = gameStarted();
        // A purchase is left in the fake store after the game started, so only lifecycle work can
        // settle it.
        Purchase left = BillingClient.addPurchase("com.obvanix.demo.gems330", false, "");
        platform.onPause(game);
        assertTrue(VoiceEngine.current().paused);
        platform.onResume(game);
        assertFalse(VoiceEngine.current().paused);
        // Three seconds of looper time after resume lets the plugins process the leftover
        // purchase; it must leave the store and be recorded on the server with an empty value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> BillingClient.owned().stream().noneMatch(p -> p.getPurchaseToken().equals(left.getPurchaseToken())));
        assertEquals("", server.credited().get(left.getPurchaseToken()));
        assertNotNull(player);
    }
}
