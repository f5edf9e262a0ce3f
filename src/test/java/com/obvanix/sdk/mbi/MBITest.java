/*
 * Drives the analytics SDK through MBIServiceManager and MBILogManager and checks the lines the
 * test server collects for each log type. Each test counts a type's lines before it acts and then
 * looks only at lines past that count, so lines from earlier tests don't affect it. gameStarts
 * must run before anything is logged: it clears MBIInit's static isStart flag by reflection so
 * init runs its start again, then waits for init's completion callback and for event 110001.
 */
package com.obvanix.sdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvanix.PDTestBase;
import com.obvanix.sdk.mbi.manager.MBIInit;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.LogUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The analytics lines reach the collector of the server replacement. */
public class MBITest extends PDTestBase {
    private Activity game;
    private boolean finished;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The game starts the analytics as GameAccessImpl.init does, in a new process, and the start's
     * last line, the SDK's event 110001, arrives.
     */
    private void gameStarts() throws Exception {
        // isStart is static, so reflection reads and writes it with a null target.
        Field isStart = MBIInit.class.getDeclaredField("isStart");
        isStart.setAccessible(true);
        isStart.set(null, false);
        int events = count("gameevent");
        finished = false;
        MBIServiceManager.getInstance().init(game, "NEWMBI", true, "1.0", () -> finished = true);
        await(() -> finished);
        sentSince("gameevent", events, "|0|110001|");
    }

    /**
     * Returns an empty string when the file is missing or unreadable, so a wait on its content
     * keeps checking instead of failing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private int count(String type) {
        return server.mbiLines(type).size();
    }

    /** Whether a line of the type after the first from ends with the text, as soon as one does. */
    private boolean sentSince(String type, int from, String end) throws InterruptedException {
        return await(() -> server.mbiLines(type).subList(from, count(type)).stream().anyMatch(line -> line.endsWith(end)));
    }

    /**
     * Waits until at least n lines exist, then returns the last n in arrival order.
     */
    private List<String> last(String type, int n) throws InterruptedException {
        await(() -> count(type) >= n);
        List<String> lines = server.mbiLines(type);
        return lines.subList(lines.size() - n, lines.size());
    }

    @Test
    public void theFirstStartReportsTheActivationOnce() throws Exception {
        int active = count("active"), start = count("start"), adhttp = count("adhttp"), events = count("gameevent");
        gameStarts();
        assertEquals(start + 1, count("start"));
        // One first start sends four adhttp lines, one for each kind checked below.
        assertEquals(adhttp + 4, count("adhttp"));
        assertEquals(active + 1, count("active"));
        String ads = String.join("\n", last("adhttp", 4));
        for (String kind : new String[]{"|cps|cps_demo", "|activate_android", "|install_activate_android", "|start_activate_android"}) {
            assertTrue(kind, ads.contains(kind));
        }
        assertTrue(sentSince("gameevent", events, "|0|110001|"));
        // The valid-user log is found through MBILogManager's static scheduler. The test takes the
        // largest remaining delay among its queued tasks, which must fall between 290 and 300
        // seconds, that is, five minutes after the start.
        Field pool = MBILogManager.class.getDeclaredField("poolsch");
        pool.setAccessible(true);
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) pool.get(null);
        long validUserIn = 0;
        for (Runnable queued : scheduler.getQueue()) {
            validUserIn = Math.max(validUserIn, ((java.util.concurrent.ScheduledFuture<?>) queued).getDelay(TimeUnit.SECONDS));
        }
        assertTrue("valid-user log in five minutes", validUserIn > 290 && validUserIn <= 300);

        // A second start adds a start line but no active line, so activation is reported only
        // once.
        gameStarts();
        assertEquals(start + 2, count("start"));
        assertEquals(active + 1, count("active"));
    }

    @Test
    public void loginAndGabrielLinesNameThePlayer() throws Exception {
        gameStarts();
        int logins = count("login"), gabriels = count("gabriel");
        // The account fields are set before printing; each line ends with the two uid-7 ids, the
        // role id and the realm.
        MBILogManager.mAccount.setAccountid("uid-7");
        MBILogManager.mAccount.setRoleid("role-3");
        MBILogManager.mAccount.setUserid("uid-7");
        MBILogManager.mAccount.setGamerealm("s1");
        MBILogManager.printLoginLog(game);
        MBILogManager.printGabrielLog(game);
        assertTrue(sentSince("login", logins, "|uid-7|uid-7|role-3|s1"));
        assertTrue(sentSince("gabriel", gabriels, "|uid-7|uid-7|role-3|s1"));
    }

    @Test
    public void aGameEventIsSentAndWrittenToItsFile() throws Exception {
        gameStarts();
        int events = count("gameevent");
        MBILogManager.printGameEventLog(game, "964", "gems_100");
        assertTrue(sentSince("gameevent", events, "||964|gems_100"));
        // The same event is also appended to gameevent.log in the app's files directory, ending
        // with a newline.
        File file = new File(game.getFilesDir(), "gameevent.log");
        await(() -> read(file).contains("||964|gems_100\n"));
    }

    @Test
    public void buttonLinesSendTheirHeaderThenTheirData() throws Exception {
        gameStarts();
        MBILogManager.printRegisterLog(game);
        MBILogManager.printRegisterButLog(game);
        MBILogManager.printLoginButLog(game);
        MBILogManager.printRechargeButLog(game);
        String[][] expected = {{"register", LogUtils.getRegisterFirstLine()}, {"registerbut", LogUtils.getRegisterButFirstLine()},
                {"loginbut", LogUtils.getLoginButFirstLine()}, {"rechargebut", LogUtils.getRechargeButFirstLine()}};
        for (String[] type : expected) {
            // For each type, the last two lines are the header row and one data row, and the data
            // row must have as many pipe-separated fields as the header. split with -1 keeps
            // trailing empty fields, so blank last values still count.
            List<String> lines = last(type[0], 2);
            assertEquals(type[1], lines.get(0));
            assertEquals(type[1].split("\\|").length, lines.get(1).split("\\|", -1).length);
        }
    }
}
