/*
 * Drives the SDK's local push and its third-party plugin list through their static entry points
 * under Robolectric, moving the main looper's clock to make time pass. Before each test, a fresh
 * activity is built and the notification store is emptied through PDPushResolverHelper. The push
 * test stores notifications, runs PDPushService until the due one is posted, and checks that
 * destroying the service cancels its Timer. The init test follows the chain of started services
 * from onPushInit through the job service and the two broadcast actions. The plugin test builds
 * plugins from a properties list and records every call that reaches them with a proxy.
 */
package com.obvanix.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl;
import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.service.PDPushJobSchedulerService;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Local push and the third-party plugin list, called as GameAccessImpl calls them. The push's own
 * code runs on Robolectric's clock, which the test moves; no server is needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obvanix.sdk.third.push")
public class PushAndPluginsTest {
    private Application app;
    private Activity game;
    private PDPushResolverHelper store;

    /**
     * Checks the condition up to 2000 times, idling the main looper and sleeping 5 ms between
     * checks, so work posted to the main thread or done on other threads can finish; after about
     * 10 s of sleeping it fails with "timed out".
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Emptied here so that counts and "next" lookups in a test see only the notifications that
        // test added.
        store = new PDPushResolverHelper(app);
        store.deleteAllNotifys();
    }

    /** The notification the game adds for the minute of time (ms). */
    private void add(String title, long time) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("content", title + " is ready");
        // Splits the time into a date, an hour without leading zero and a minute, in the JVM's
        // default time zone, and seconds are dropped; for example 14:05:30 gives "14" and "5".
        data.putString("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time));
        data.putString("hour", new SimpleDateFormat("H", Locale.US).format(time));
        data.putString("min", new SimpleDateFormat("m", Locale.US).format(time));
        PDPushServicePlugin.onPushaddLocalNotification(game, data);
    }

    @Test
    public void aLocalNotificationIsStoredAndPostedAtItsTime() throws Exception {
        // Robolectric's clock, which idleFor moves below; one entry is 5 minutes ahead of it and
        // one is 5 minutes behind.
        long now = ShadowSystem.currentTimeMillis();
        add("Energy", now + 5 * 60000);
        add("Old news", now - 5 * 60000);
        // The entry in the past does not count: over the whole time range exactly one notification
        // needs pushing, and the next one from now is Energy.
        assertEquals("Energy", store.getNextPushNotify(now).getTitle());
        assertEquals(1, store.queryNeedPushNotify(0, Long.MAX_VALUE).size());

        // Moves the clock the 5 minutes to Energy's time, so the entry is due when the service
        // then starts and checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        ServiceController<PDPushService> checker = Robolectric.buildService(PDPushService.class).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Posting may happen off the main thread, so await keeps idling until exactly one
        // notification exists.
        await(() -> shadowOf(notices).getAllNotifications().size() == 1);
        Notification posted = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("Energy", shadowOf(posted).getContentTitle().toString());
        // Once posted, the entry must no longer be returned as next, even when looking from time
        // 0.
        await(() -> store.getNextPushNotify(0) == null);
        checker.destroy();
        // Reads the private Timer by reflection; Timer.schedule throws IllegalStateException once
        // the timer is cancelled, so reaching fail means destroy left it running.
        java.lang.reflect.Field timer = PDPushService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            ((java.util.Timer) timer.get(checker.get())).schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the checker still runs after the service is destroyed");
        } catch (IllegalStateException stopped) {
        }

        // Two future entries are then removed together by clearing; the lookup from time 0 shows
        // that no entry of any time is left.
        add("A", ShadowSystem.currentTimeMillis() + 60 * 60000);
        add("B", ShadowSystem.currentTimeMillis() + 120 * 60000);
        PDPushServicePlugin.onPushclearLocalNotifications(game);
        assertNull(store.getNextPushNotify(0));
    }

    @Test
    public void initStartsTheCheckerAndTheJobAndTheReceiverWakesIt() {
        PDPushServicePlugin.onPushInit(game, 1);
        // onPushInit must start PDPushService at once.
        assertEquals(PDPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After 30 seconds of looper time, the next started service must be the job service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(PDPushJobSchedulerService.class.getName(), job.getComponent().getClassName());
        // Running the job with its own intent must in turn start PDPushService; after another 30
        // seconds some service must start again, which shows that the job recurs.
        Robolectric.buildService(PDPushJobSchedulerService.class, job).create().startCommand(0, 1);
        assertEquals(PDPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull("the job recurs", shadowOf(app).getNextStartedService());

        // Each of the two actions, sent only to this package, must start PDPushService; clearing
        // first makes sure the service seen was started by that broadcast.
        for (String action : new String[]{"com.obvanix.wake.gray", "com.obvanix.notice.action"}) {
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(action, PDPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void thePluginListBuildsOneEachAndEveryCallReachesThem() {
        List<ThirdPluginlAccessible> plugins = new ArrayList<>();
        // Each comma-separated name goes to ClassUtils.createNewInstance with the ThirdPluginImpl
        // and ThirdPluginEmptyImpl class names; the test expects the first name to give
        // ThirdPluginImpl and the second the empty one, so the list needs at least two names.
        for (String name : PropertiesUtil.getCommPro(game, "platform_third_plugin_list").split(",")) {
            plugins.add((ThirdPluginlAccessible) ClassUtils.createNewInstance("com.obvanix.sdk.third.plugin.ThirdPluginImpl",
                    "com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl", name));
        }
        assertEquals(ThirdPluginImpl.class, plugins.get(0).getClass());
        assertEquals(ThirdPluginEmptyImpl.class, plugins.get(1).getClass());

        List<String> heard = new ArrayList<>();
        // The proxy records the name of each method called on it; add returns true, and both
        // branches give null.
        plugins.add((ThirdPluginlAccessible) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ThirdPluginlAccessible.class},
                (proxy, method, args) -> heard.add(method.getName()) ? null : null));
        // The manager gets a copy holding the built plugins and the recorder.
        PDThirdPluginManager.getInstance().setThirdPluginlAccessibleArrayList(new ArrayList<>(plugins));
        PlatformConfig config = PlatformConfig.build(game);
        PDThirdPluginManager.getInstance().init(game, config);
        // After init reaches the plugins, Bugly's app id must equal the bugly_appid property.
        assertEquals(PropertiesUtil.getCommPro(game, "bugly_appid"), CrashReport.getAppID());

        ChannelGameInfo player = new ChannelGameInfo();
        player.setGameUid("uid-42");
        PDThirdPluginManager.getInstance().gameStarted(game, player);
        assertEquals("uid-42", CrashReport.getUserId());
        PDThirdPluginManager.getInstance().login(game, false);
        PDThirdPluginManager.getInstance().pay(game, "orderid", new GoodsItem("1", "1", "gems", "com.obvanix.demo.gems60", 0.99));
        // The recorder must hear exactly these four names in this order, one per manager call, so
        // each manager call reaches it once and nothing else is called on it.
        assertEquals(java.util.Arrays.asList("init", "gameStarted", "login", "pay"), heard);
    }
}
