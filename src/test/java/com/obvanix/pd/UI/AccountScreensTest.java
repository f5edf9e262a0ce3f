/*
 * Robolectric tests that drive the account screens the way a player would. Each test opens a
 * screen, clicks views and types into fields found by resource name. It then checks toasts, alert
 * dialogs, the activity the host started, and the results handed on through nextResult. Server
 * switches such as the real-name mode and activation are set before the flow starts. Area "as" and
 * the default area put different fragment classes on screen, and both are checked. The Gallery
 * shadow records the image path the guest real-name flow stores.
 */
package com.obvanix.pd.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.network.HttpMoudleBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import signin.ProviderSignIn;

/** The account screens, started as PDManager starts them, driven by clicks and typed text. */
public class AccountScreensTest extends ScreenTestBase {
    /**
     * With only the privacy box ticked, every login button, guest and more included, answers with
     * the same toast and starts nothing. The button name serves as the assertion message, so a
     * failure shows which button let the click through.
     */
    @Test
    public void usChooserGatesEveryLoginOnBothBoxes() {
        openLogin();
        Fragment chooser = screen("PDSDKMainFragment");
        click(chooser, "pd_inter_user_privacy_ib");
        for (String button : new String[]{"pd_sdk_dialog_login_gu", "pd_sdk_dialog_login_fb", "pd_sdk_dialog_login_gp",
                "pd_sdk_dialog_login_wechat", "pd_sdk_dialog_login_twitter", "pd_sdk_dialog_login_email", "pd_sdk_dialog_login_more_bt"}) {
            // Cleared before each click so that each assertion sees the toast of its own button,
            // not one left over.
            ShadowToast.reset();
            click(chooser, button);
            assertEquals(button, "Please accept the privacy policy and the user agreement first", ShadowToast.getTextOfLatestToast());
        }
        // The host must have started no activity and shown no login fragment for any of the seven
        // buttons.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(screen("PDSDKLoginFragment"));
    }

    /**
     * In the default area, guest login goes through a confirm dialog. After confirming, the saved
     * account name must be "Guest_" followed by the result's userid, so userid 42 would give
     * Guest_42, and the host must finish.
     */
    @Test
    public void usGuestLoginConfirmsThenRegisters() throws Exception {
        openLogin();
        click(screen("PDSDKMainFragment"), "pd_sdk_dialog_login_gu");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button is found inside the latest alert dialog, not in the fragment's own
        // views.
        prompt.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm")).performClick();
        Result login = nextResult();
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, login.code);
        assertEquals("Guest_" + login.data.getString("userid"), PDDBManager.getInstance().getLoginAcc().getmAcc());
        assertTrue(main.isFinishing());
    }

    /**
     * In area "as" the chooser is the as spinner fragment, and the guest button logs in with no
     * confirm dialog: the next result is already a success.
     */
    @Test
    public void asChooserLogsInAGuestAtOnce() throws Exception {
        // Set before openLogin, since the area chooses which fragment classes the host builds.
        PDAppInfoUtils.getInstance().setPDDoMainArea("as");
        openLogin();
        Fragment chooser = screen("PDSDKMainFragment");
        assertTrue(chooser instanceof com.obvanix.pd.UI.as.Account.PDSDKLoginFragmentSpinner);
        click(chooser, "pd_sdk_dialog_login_gu");
        Result login = nextResult();
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, login.code);
        assertTrue(main.isFinishing());
    }

    /**
     * With auto login off and one saved email account, the spinner screen's class follows the
     * area. It is the us class by default and the as class once the area is "as", which is why
     * openLogin is called again after the switch.
     */
    @Test
    public void aSavedAccountOpensTheAreasSpinner() {
        PDManager.getInstance().getPdInfo().setbAutoLogin(false);
        PDDBManager.getInstance().login("old@example.com", "t", "1", "ACCOUNT", "em_acc_type");
        openLogin();
        assertEquals(com.obvanix.pd.UI.us.Account.PDSDKLoginFragmentSpinner.class, screen("PDSDKLoginFragmentSpinner").getClass());
        PDAppInfoUtils.getInstance().setPDDoMainArea("as");
        openLogin();
        assertEquals(com.obvanix.pd.UI.as.Account.PDSDKLoginFragmentSpinner.class, screen("PDSDKLoginFragmentSpinner").getClass());
    }

    /** The device's gallery, which Robolectric lacks: keeps the path of the image it is given. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Path of the last image that insertImage received. It is static, so it outlives the test
         * that set it.
         */
        static String saved;

        /**
         * Returns a fixed content URI and stores nothing, so the caller sees a successful insert.
         */
        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            saved = imagePath;
            return "content://media/external/images/media/1";
        }
    }

    /**
     * Real-name mode "1" in area "as". The guest button leads straight to the certification
     * screen, whose close icon is hidden, so the player must submit. After an accepted ID the
     * login succeeds as a guest, and the recorded image file must be non-empty.
     */
    @Test
    @Config(shadows = Gallery.class)
    public void guestRealNameScreenCompletesTheLogin() throws Exception {
        // Set on the server before the login starts, so the guest login already meets this mode.
        server.setRealNameRequired("1");
        PDAppInfoUtils.getInstance().setPDDoMainArea("as");
        openLogin();
        click(screen("PDSDKMainFragment"), "pd_sdk_dialog_login_gu");
        Fragment realName = awaitScreen("PDSDKCertificationFragment");
        assertEquals(View.GONE, view(realName, "pd_sdk_certification_close_iv").getVisibility());
        type(realName, "pd_sdk_certification_name_eteditText", "Li Lei");
        type(realName, "pd_sdk_certification_cid_et", "11010519491231002X");
        click(realName, "pd_sdk_certification_submit_button");
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, nextResult().code);
        assertTrue(PDDBManager.getInstance().getLoginAcc().getmAcc().startsWith("Guest_"));
        assertTrue("the guest's account picture is saved", new java.io.File(Gallery.saved).length() > 0);
    }

    /**
     * Mode "2" shows the close icon. An ID the screen rejects only raises a toast, and closing the
     * screen still logs the email account in.
     */
    @Test
    public void realNameScreenChecksTheIdAndSkipsWhenAllowed() throws Exception {
        server.setRealNameRequired("2");
        String email = newEmailAccount("secret1");
        loginScreen(email, "secret1");
        Fragment realName = awaitScreen("PDSDKCertificationFragment");
        type(realName, "pd_sdk_certification_name_eteditText", "Li Lei");
        type(realName, "pd_sdk_certification_cid_et", "110105194912310021");
        click(realName, "pd_sdk_certification_submit_button");
        assertEquals("Please enter a valid ID number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(realName, "pd_sdk_certification_close_iv").getVisibility());
        click(realName, "pd_sdk_certification_close_iv");
        assertLoggedIn(email);
    }

    /**
     * Opens the certification screen directly with the arguments of a token login for a saved
     * account. Submitting an accepted ID must log that same account in.
     */
    @Test
    public void realNameScreenOfATokenLoginLogsTheSavedAccountIn() throws Exception {
        String email = newEmailAccount("secret1");
        openLogin();
        // The saved account's JSON supplies the token and userid that the arguments carry.
        JSONObject account = savedAccount(email, "secret1");
        Bundle quick = new Bundle();
        quick.putInt("content_type", 1002);
        quick.putInt("login_type", 1);
        quick.putString("login_name", email);
        quick.putString("token", account.getString("token"));
        quick.putString("userid", account.getString("userid"));
        quick.putString("account_type", "em_acc_type");
        // Switches the host straight to the certification fragment with these arguments, without
        // passing through the login screens.
        main.changeDialogFragment("PDSDKCertificationFragment", quick);
        Fragment realName = screen("PDSDKCertificationFragment");
        type(realName, "pd_sdk_certification_name_eteditText", "Li Lei");
        type(realName, "pd_sdk_certification_cid_et", "11010519491231002X");
        click(realName, "pd_sdk_certification_submit_button");
        assertLoggedIn(email);
    }

    /**
     * Each of the two open-login content types must end in a failure result and a finishing host
     * once the certification request cannot reach a server.
     */
    @Test
    public void realNameScreenOfAnOpenLoginFailsTheLoginWhenTheServerIsDown() throws Exception {
        // Port 1 on the local host, so every request of the loop fails to connect.
        PDManager.getInstance().getPdInfo().setBaseUrl("http://127.0.0.1:1");
        for (int provider : new int[]{1014, 1010}) {
            // Reopened in each round, because the previous round's host has finished.
            openLogin();
            Bundle open = new Bundle();
            open.putInt("content_type", provider);
            open.putString("open_id", "o" + provider);
            open.putString("open_token", "t" + provider);
            main.changeDialogFragment("PDSDKCertificationFragment", open);
            Fragment realName = screen("PDSDKCertificationFragment");
            type(realName, "pd_sdk_certification_name_eteditText", "Li Lei");
            type(realName, "pd_sdk_certification_cid_et", "11010519491231002X");
            click(realName, "pd_sdk_certification_submit_button");
            assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);
            assertTrue(await(main::isFinishing));
        }
    }

    /**
     * The baseline: a fresh email account logs in with its own password.
     */
    @Test
    public void accountLoginWithTheRightPassword() throws Exception {
        String email = newEmailAccount("secret1");
        loginScreen(email, "secret1");
        assertLoggedIn(email);
    }

    /**
     * Checks three errors in the order they are hit. First comes the wrong-password toast, awaited
     * because it follows a reply. Next comes the length rule for the 3-character password. Last
     * comes the empty account, which wins even with the short password still typed. The host stays
     * open throughout.
     */
    @Test
    public void accountLoginShowsWhyItFails() throws Exception {
        String email = newEmailAccount("secret1");
        Fragment login = loginScreen(email, "secret2");
        assertTrue(await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));
        type(login, "pd_sdk_user_password", "abc");
        // Sleeps 100 ms past MyTimer.getTimer() so that period has passed before the next login
        // click.
        Thread.sleep(MyTimer.getTimer() + 100);
        click(login, "pd_sdk_user_login");
        assertEquals("The password must be 6 to 20 letters, digits or symbols", ShadowToast.getTextOfLatestToast());
        type(login, "pd_sdk_username", "");
        click(login, "pd_sdk_user_login");
        assertEquals("Please enter your account", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /**
     * With activation required, the login lands on the activation screen. The code the server
     * issues is typed in, and the login then completes.
     */
    @Test
    public void anAccountThatNeedsActivationIsActivatedWithTheServersCodeThenLogsIn() throws Exception {
        server.setActivationRequired(true);
        String email = newEmailAccount("secret1");
        loginScreen(email, "secret1");
        Fragment activation = awaitScreen("PDActivationFragment");
        type(activation, "pd_sdk_act_input", server.issueActivationCode());
        click(activation, "pd_sdk_btn_activation");
        assertLoggedIn(email);
    }

    /**
     * The agreement box starts ticked, so the first click unticks it and registering asks for
     * agreement. After it is ticked again, a malformed email is refused, and a fresh address then
     * registers and logs in.
     */
    @Test
    public void registerByEmailChecksItsFieldsThenRegistersAndLogsIn() throws Exception {
        openLogin();
        click(screen("PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        click(screen("PDSDKLoginFragment"), "pd_sdk_user_regist");
        Fragment register = screen("PDSDKRegisterByEmailFragment");
        click(register, "pd_sdk_email_user_ConfirmAgreement");
        click(register, "pd_sdk_email_user_regist");
        assertEquals("Please agree to the user agreement first", ShadowToast.getTextOfLatestToast());
        click(register, "pd_sdk_email_user_ConfirmAgreement");
        type(register, "pd_sdk_email_user_register_email", "not-an-email");
        type(register, "pd_sdk_email_dialog_user_pwd", "secret1");
        click(register, "pd_sdk_email_user_regist");
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        // System.nanoTime() makes the address new on each run, so registering never meets an
        // existing account.
        String email = "r" + System.nanoTime() + "@example.com";
        type(register, "pd_sdk_email_user_register_email", email);
        Thread.sleep(MyTimer.getTimer() + 100);
        click(register, "pd_sdk_email_user_regist");
        assertLoggedIn(email);
    }

    /**
     * Logs an email account in through PDLoginRequest and stores its token and userid as the
     * device's login, then runs unbindGuest from the game. The UNBIND_GUEST result must be a
     * success, the saved account must now be a guest, and the host must finish.
     */
    @Test
    public void unbindGuestTurnsTheAccountIntoANewGuest() throws Exception {
        String email = newEmailAccount("secret1");
        Answer<HttpMoudleBase> login = new Answer<>();
        PDLoginRequest.PDLogin(null, app, email, "secret1", login);
        // get() waits for the reply, and its data parses as JSON carrying token and userid.
        JSONObject account = new JSONObject(login.get().value.getData().toString());
        PDDBManager.getInstance().login(email, account.getString("token"), account.getString("userid"), "ACCOUNT", "em_acc_type");
        open(game -> PDManager.getInstance().unbindGuest(game));
        // Moves the main looper's clock 600 ms forward so delayed work posted by unbindGuest runs
        // before the wait for a result.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Result unbind = nextResult();
        assertEquals(PDReflectResult.UNBIND_GUEST, unbind.job);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, unbind.code);
        assertTrue(PDDBManager.getInstance().getLoginAcc().getmAcc().startsWith("Guest_"));
        assertTrue(main.isFinishing());
    }

    /**
     * With no saved login, unbindGuest fails and gives its reason in a toast.
     */
    @Test
    public void unbindGuestWithNoAccountFails() throws Exception {
        open(game -> PDManager.getInstance().unbindGuest(game));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);
        assertEquals("No account is logged in on this device", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Three rounds on the guest-forbidden-pay screen, each on a new host. Commit starts an
     * activity whose content extra is 1003 and finishes the host. Cancel hands on a PAY cancel,
     * and Back hands on one cancel.
     */
    @Test
    public void guestForbiddenPayGoesToTheUserCenterOrCancels() throws Exception {
        openLogin();
        main.changeDialogFragment("PDSDKGuestForbiddenPayFragment", new Bundle());
        click(screen("PDSDKGuestForbiddenPayFragment"), "pd_sdk_guest_commit");
        assertEquals(1003, shadowOf(main).getNextStartedActivity().getIntExtra("content", 0));
        assertTrue(main.isFinishing());

        openLogin();
        main.changeDialogFragment("PDSDKGuestForbiddenPayFragment", new Bundle());
        click(screen("PDSDKGuestForbiddenPayFragment"), "pd_sdk_guest_cancel");
        Result pay = nextResult();
        assertEquals(PDReflectResult.PAY, pay.job);
        assertEquals(ResultCode.RESULT_CODE_CANCEL, pay.code);

        openLogin();
        main.changeDialogFragment("PDSDKGuestForbiddenPayFragment", new Bundle());
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) screen("PDSDKGuestForbiddenPayFragment")).getDialog();
        // Back is sent as a down and then an up event, as a real key press would be.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ResultCode.RESULT_CODE_CANCEL, nextResult().code);
        // Nothing may follow that one cancel, so the down and up events are not each reported.
        assertTrue("Back cancels once", results.isEmpty());
    }

    /**
     * Clicks the first link span of the privacy text and then of the agreement text. Each click
     * must open PDUCPaymentActivity with a web view whose address ends in /web/ and the page name,
     * the form that PDHttpContants.getWebURL builds.
     */
    @Test
    public void privacyAndAgreementPagesOpen() {
        openLogin();
        Fragment chooser = screen("PDSDKMainFragment");
        for (String page : new String[]{"privacy", "agreement"}) {
            TextView text = (TextView) view(chooser, "pd_inter_user_" + page + "_tv");
            Spanned spanned = (Spanned) text.getText();
            spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
            // setup runs onCreate, start and resume, so the content has set its layout and loaded
            // its URL before the check.
            PDUCPaymentActivity web = Robolectric.buildActivity(PDUCPaymentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            WebView webView = web.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));
            assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/web/" + page));
            // Lets delayed main-thread work run for a second before the next page opens.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    /**
     * Back on the chooser dialog shows the leave prompt, after which the host's own onBackPressed
     * must leave it open.
     */
    @Test
    public void backShowsTheExitPrompt() {
        openLogin();
        Fragment chooser = screen("PDSDKMainFragment");
        ((androidx.fragment.app.DialogFragment) chooser).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Leave the game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    /**
     * The more button reveals a grid of four configured providers, clicked in grid order. "ins"
     * opens the web screen, "viki" toasts that its app is needed, and the others start the sign-in
     * screen for a result with their name as the provider extra.
     */
    @Test
    public void moreGridListsTheConfiguredProvidersAndOpensEach() {
        openLogin();
        Fragment chooser = screen("PDSDKMainFragment");
        click(chooser, "pd_sdk_dialog_login_more_bt");
        assertEquals(View.VISIBLE, view(chooser, "pd_sdk_dialog_login_more").getVisibility());
        GridView grid = (GridView) view(chooser, "pd_sdk_moreLogin_gridview");
        assertEquals(4, grid.getAdapter().getCount());
        String[] opens = {"ins", "line", "naver", "viki"};
        for (int i = 0; i < opens.length; i++) {
            // A null view is enough here: the item listener gets position and id i.
            grid.performItemClick(null, i, i);
            // Runs pending main-thread work so the started activity or the toast exists before it
            // is checked.
            idle();
            if (opens[i].equals("ins")) {
                assertEquals(PDUCPaymentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            } else if (opens[i].equals("viki")) {
                assertEquals("Please install the VK app first", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(opens[i], shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra(ProviderSignIn.EXTRA_PROVIDER));
            }
        }
    }
}
