package com.obvanix.sdk.channel.platform;

import static com.obvanix.sdk.channel.platform.core.result.Result.FAILED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanix.PDTestBase;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.QuestionWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCustomerServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.VoiceServicePlugin;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import example.GameReceiver;
import voice.VoiceEngine;

/** The platform's web pages, customer service and voice chat, called as GameAccessImpl calls them. */
public class WebAndVoiceTest extends PDTestBase {
    private Activity game;

    @Before
    public void startGame() {
        // setup() runs the activity through create, start and resume, and its shadow records every
        // intent it starts.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Config and player are static InstanceCore state, set afresh before each test so each URL
        // below carries these three ids.
        InstanceCore.setConfig(PlatformConfig.build(game));
        ChannelGameInfo player = new ChannelGameInfo();
        player.setGameUid("uid-7");
        player.setRoleId("role-3");
        player.setServerId("s1");
        InstanceCore.setGameInfo(player);
    }

    /** The web screen the last call opened. */
    private PDUCPaymentActivity shown() {
        // Returns null if nothing was started, and the next line then fails with a
        // NullPointerException rather than an assertion.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PDUCPaymentActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent runs the screen with the extras the platform put in it,
        // so its title, buttons and window flags reflect the call.
        return Robolectric.buildActivity(PDUCPaymentActivity.class, started).setup().get();
    }

    private static String loaded(Activity page) {
        // The view id is looked up by resource name at run time; the shadow reports the last URL
        // passed to loadUrl.
        return shadowOf((WebView) page.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"))).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        // The "\\A" delimiter matches only the start of input, so the single token next() returns
        // is the whole body; an empty body makes next() throw.
        try (InputStream in = new URL(url).openStream(); Scanner text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return text.next();
        }
    }

    @Test
    public void aPageOpensWithItsFlagsAndTheQuestionnaireWithThePlayer() throws Exception {
        // The two 1s are the flags the assertions below check: with them the page runs fullscreen
        // and draws into short-edge display cutouts.
        PlatformBaseWebActivity.CreateWebView(game, new UserDefinedWebviewBaseImpl(game, "http://127.0.0.1:18231/web/privacy", 1, 1, "Back", "Reload"));
        PDUCPaymentActivity page = shown();
        assertEquals("http://127.0.0.1:18231/web/privacy", loaded(page));
        assertEquals("Back", ((TextView) page.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"))).getText().toString());
        assertEquals("Reload", page.findViewById(ResourcesUtil.getId("pd_webview_refash_iv")).getContentDescription());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, page.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The exit text view closes the page, leaving it finishing.
        page.findViewById(ResourcesUtil.getId("pd_webview_exit_tv")).performClick();
        assertTrue(page.isFinishing());

        // The questionnaire takes no arguments; its URL is built from the config's app key and the
        // stored player's uid.
        PlatformBaseWebActivity.CreateWebView(game, new QuestionWebviewBaseImpl());
        String questionnaire = loaded(shown());
        assertEquals("http://127.0.0.1:18231/html/dispatch/list.html?app_key=obvanix_demo_app&uid=uid-7", questionnaire);
        // Fetching shows the server read the same app key and uid from the query.
        assertTrue(fetch(questionnaire).contains("<h1>Questionnaire</h1><p>game obvanix_demo_app, player uid-7"));
    }

    @Test
    public void customerServiceAndFaqOpenForTheCurrentPlayerAndTellTheListeners() throws Exception {
        // The listener appends each callback in order, so the exact sequence can be compared
        // below.
        List<String> told = new ArrayList<>();
        PDCsmCallback listener = new PDCsmCallback() {
            @Override
            public void onPageOpened(String url) {
                told.add("opened " + url);
            }

            @Override
            public void onPageClosed(String url) {
                told.add("closed " + url);
            }
        };
        PDCustomerServicePlugin.init(game, 1);
        PDCustomerServicePlugin.addCustomerServiceListen(game, listener);
        PDCustomerServicePlugin.callCustomerService(game);
        // The expected URL carries uid, role and server, all three from startGame.
        String service = "http://127.0.0.1:18231/activity/im/connect.do?app_key=obvanix_demo_app&uid=uid-7&role_id=role-3&server_id=s1";
        PDUCPaymentActivity page = shown();
        assertEquals(service, loaded(page));
        assertTrue(fetch(service).contains("player uid-7, role role-3, server s1"));
        page.findViewById(ResourcesUtil.getId("pd_webview_exit_tv")).performClick();
        // Both callbacks name the service URL, the open before the close.
        assertEquals(java.util.Arrays.asList("opened " + service, "closed " + service), told);

        // The listener is removed before the FAQ opens, so the list must stay at its two entries.
        PDCustomerServicePlugin.removeCustomerServiceListen(game, listener);
        PDCustomerServicePlugin.onCallCustomerServiceWeb(game);
        String faq = loaded(shown());
        // startsWith allows further query parameters after the uid; the URL itself is the failure
        // message.
        assertTrue(faq, faq.startsWith("http://127.0.0.1:18231/faq?app_key=obvanix_demo_app&uid=uid-7"));
        assertTrue(fetch(faq).contains("<h1>FAQ</h1>"));
        assertEquals("a removed listener is not told", 2, told.size());

        // After logout the uid parameter is still sent but empty.
        PDCustomerServicePlugin.logout(game);
        PDCustomerServicePlugin.callCustomerService(game);
        assertTrue(loaded(shown()).contains("&uid=&"));
    }

    @Test
    public void voiceCallsDriveTheEngineAfterInit() throws Exception {
        // The static sEngine field is cleared through reflection so the plugin starts with no
        // engine, letting the two calls below show what happens before PGVInit.
        java.lang.reflect.Field engine = VoiceServicePlugin.class.getDeclaredField("sEngine");
        engine.setAccessible(true);
        engine.set(null, null);
        VoiceServicePlugin.PGVStartRecording(game);
        VoiceServicePlugin.PGVJoinTeamRoom(game, "t0");

        VoiceServicePlugin.PGVInit(game, 1);
        // The room still being null proves the record and join calls made before init had no
        // effect.
        VoiceEngine voice = VoiceEngine.current();
        assertNull("calls before init did nothing", voice.room);
        VoiceServicePlugin.PGVSetMode(game, 1);
        VoiceServicePlugin.PGVJoinNationalRoom(game, "n1", 2);
        // Kind, room and privilege are joined into one string so one assertion checks all three.
        assertEquals(VoiceEngine.NATIONAL + " n1 2", voice.roomKind + " " + voice.room + " " + voice.privilege);
        VoiceServicePlugin.PGVJoinTeamRoom(game, "t1");
        // Joining a team room replaces the national room on the same engine.
        assertEquals(VoiceEngine.TEAM + " t1", voice.roomKind + " " + voice.room);
        VoiceServicePlugin.PGVOpenMic(game);
        VoiceServicePlugin.PGVOpenSpeaker(game);
        assertTrue(voice.mic && voice.speaker);
        VoiceServicePlugin.PGVCloseMic(game);
        VoiceServicePlugin.PGVCloseSpeaker(game);
        assertFalse(voice.mic || voice.speaker);

        VoiceServicePlugin.PGVStartRecording(game);
        File recording = voice.recording;
        // One second of looper time passes while recording; the stopped file must then be exactly
        // 8000 bytes long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VoiceServicePlugin.PGVStopRecording(game);
        assertEquals(8000, recording.length());
        VoiceServicePlugin.PGVStartRecording(game);
        // The file is kept before cancelling, since cancelling is expected to delete it.
        File cancelled = voice.recording;
        VoiceServicePlugin.PGVCancelRecording(game);
        assertFalse(cancelled.exists());
        // The receiver's list is static, so it is cleared first; the entry at index 0 is then the
        // reply to stopping after a cancel, and slot 1 is its result.
        GameReceiver.received.clear();
        PlatformCallbackHandle.setCallback(new GameReceiver());
        VoiceServicePlugin.PGVStopRecording(game);
        assertEquals("a cancelled recording uploads nothing", FAILED, GameReceiver.received.get(0)[1]);

        VoiceServicePlugin.PGVPlayServerRecordedFile(game, "http://127.0.0.1:18231/pdvoice/api/file/none", "none");
        // The fetch of the unknown file finishes off the test thread, so the test polls the log
        // for its message.
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("voice file none not fetched")));
        assertNull("an unknown file plays nothing", voice.playing);
        // playing is set by hand so the stop call is checked on its own.
        voice.playing = recording.getPath();
        VoiceServicePlugin.PGVStopPlayRecordedFile(game);
        assertNull(voice.playing);
        VoiceServicePlugin.PGVLoop(game);
        assertEquals(1, voice.loops);
        VoiceServicePlugin.PGVQuitRoom(game, "t1");
        assertNull(voice.room);
        // Quitting clears the room but keeps the mode set earlier.
        assertEquals(1, voice.mode);
    }
}
