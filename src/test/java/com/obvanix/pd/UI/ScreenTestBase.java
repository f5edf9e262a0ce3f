/*
 * Base for screen tests: open builds a plain game activity, lets a PDManager job start the SDK
 * activity from it, then builds that activity from the recorded intent and runs the main looper so
 * its first screen is attached. The other helpers find screens by fragment tag in that activity
 * and views by resource name, and click idles the looper so the next screen is in place before the
 * following lookup. The game and main fields hold the most recently opened pair, and the server
 * flags are reset after every test.
 */
package com.obvanix.pd.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obvanix.PDTestBase;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

/** Opens the PD screens as a game does and drives them with clicks and typed text. */
public abstract class ScreenTestBase extends PDTestBase {
    /**
     * Replaced on each open call; screen and view lookups always use the current main.
     */
    protected Activity game;
    protected PDSDKMainActivity main;

    @After
    public void resetServer() {
        // Tests may switch activation or real-name checks on; clearing them after each test keeps
        // later tests from inheriting them.
        server.setActivationRequired(false);
        server.setRealNameRequired(null);
    }

    /** A game's activity asks PDManager for a job, and the PD screens it starts open. */
    protected void open(java.util.function.Consumer<Activity> job) {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        job.accept(game);
        // The job only asks Android to start the SDK activity, and Robolectric records that intent
        // without launching it, so the activity is built here from it.
        main = Robolectric.buildActivity(PDSDKMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
    }

    protected void openLogin() {
        open(game -> PDManager.getInstance().login(game));
    }

    protected static void idle() {
        // Runs the tasks posted to the main thread, such as pending fragment transactions, before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment screen(String tag) {
        // Idling first lets pending transactions commit; the lookup returns null if no fragment
        // has the tag yet.
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the screen that an answer of the server opens. */
    protected Fragment awaitScreen(String tag) throws InterruptedException {
        // A screen opened by a server reply can appear after an idle, so this waits until the
        // fragment exists and has a view, which view needs.
        await(() -> screen(tag) != null && screen(tag).getView() != null);
        return screen(tag);
    }

    protected static View view(Fragment screen, String id) {
        // Resource ids are resolved by name, so the tests use the layout's id names; the
        // fragment's view must already exist.
        return screen.getView().findViewById(ResourcesUtil.getId(id));
    }

    protected static void click(Fragment screen, String id) {
        view(screen, id).performClick();
        idle();
    }

    /**
     * Typing does not idle the looper; the text is read when a later click runs the screen's
     * handler.
     */
    protected static void type(Fragment screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    protected String newEmailAccount(String password) throws Exception {
        // The nanoTime part makes each address new, so registration does not meet an existing
        // account.
        String email = "s" + System.nanoTime() + "@example.com";
        Answer<HttpMoudleBase> answer = new Answer<>();
        PDRegisterRequest.PDRegistByEmailAndSendEmail(app, email, password, answer);
        assertTrue(answer.get().success);
        return email;
    }

    /** Logs an account in on the server and saves it as the one logged in on this device. */
    protected JSONObject savedAccount(String email, String password) throws Exception {
        Answer<HttpMoudleBase> login = new Answer<>();
        PDLoginRequest.PDLogin(null, app, email, password, login);
        JSONObject account = new JSONObject(login.get().value.getData().toString());
        // Saved with the email account type and the server's token, so the next login screen
        // attempts an auto login with that token.
        PDDBManager.getInstance().login(email, account.getString("token"), account.getString("userid"), "ACCOUNT", "em_acc_type");
        return account;
    }

    protected Fragment loginScreen(String email, String password) {
        openLogin();
        click(screen("PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        Fragment login = screen("PDSDKLoginFragment");
        type(login, "pd_sdk_username", email);
        type(login, "pd_sdk_user_password", password);
        click(login, "pd_sdk_user_login");
        return login;
    }

    protected void assertLoggedIn(String account) throws Exception {
        // Expects the next result to be a successful LOGIN, the stored account to carry the given
        // name and the SDK activity to be closing.
        Result login = nextResult();
        assertEquals(PDReflectResult.LOGIN, login.job);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, login.code);
        assertEquals(account, PDDBManager.getInstance().getLoginAcc().getmAcc());
        assertTrue(main.isFinishing());
    }

}
