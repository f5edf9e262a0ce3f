/*
 * Opens the screens the SDK shows for jobs asked through PDManager (auto login, password
 * retrieval, temporary account, user center, guest binding, login by type, QR login and a guest's
 * payment) and drives them with the ScreenTestBase helpers. Accounts are first set up with direct
 * register and login requests and saved through PDDBManager.login, so a screen opens with the
 * device state it needs. Outcomes are checked through nextResult, the latest toast, the stored
 * login account, the server's recorded state and whether the SDK activity is finishing.
 */
package com.obvanix.pd.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.network.HttpMoudleBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import signin.ProviderSignIn;

/** The screens the program asks for by tag or content code, each opened as the program opens it. */
public class AskedScreensTest extends ScreenTestBase {

    /**
     * Registers a device guest and saves it as the logged-in account under "Guest_" plus its id
     * with the guest account type, so binding and paying see a guest as the current user; returns
     * the register data for later checks of id, token and userid.
     */
    private JSONObject savedGuest() throws Exception {
        Answer<HttpMoudleBase> answer = new Answer<>();
        PDRegisterRequest.RegistByDevice(app, answer);
        JSONObject guest = new JSONObject(answer.get().value.getData().toString());
        PDDBManager.getInstance().login("Guest_" + guest.getString("id"), guest.getString("token"), guest.getString("userid"), "ACCOUNT", "guest_acc_type");
        return guest;
    }

    @Test
    public void autoLoginUsesTheSavedTokenAndFallsBackToTheAccountScreen() throws Exception {
        String email = newEmailAccount("secret1");
        savedAccount(email, "secret1");
        openLogin();
        assertLoggedIn(email);

        // Replaces the saved token with one the server does not know for the same account, so the
        // second auto login fails and the login screen must appear instead of a result.
        PDDBManager.getInstance().login(email, "0123456789abcdef", "1", "ACCOUNT", "em_acc_type");
        openLogin();
        // The login screen only appears after the server's reply, hence awaitScreen; the activity
        // is not finishing because no login result closed it.
        assertNotNull(awaitScreen("PDSDKLoginFragment"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void retrievePasswordMailsANewOne() throws Exception {
        String email = newEmailAccount("secret1");
        openLogin();
        click(screen("PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        Fragment login = screen("PDSDKLoginFragment");
        type(login, "pd_sdk_username", email);
        click(login, "pd_sdk_user_forget_pwd");
        Fragment retrieve = screen("PDSDKRetrievePasswordFragment");
        assertEquals(email, ((TextView) view(retrieve, "pd_sdk_retrieve_account")).getText().toString());
        // An address built from nanoTime was never registered, so this submit must end in the
        // does-not-exist toast before the real address is tried.
        type(retrieve, "pd_sdk_retrieve_account", "nobody" + System.nanoTime() + "@example.com");
        click(retrieve, "pd_sdk_retrieve_submit");
        await(() -> "The account does not exist".equals(ShadowToast.getTextOfLatestToast()));

        type(retrieve, "pd_sdk_retrieve_account", email);
        click(retrieve, "pd_sdk_retrieve_submit");
        await(() -> ("A new password was mailed to " + email).equals(ShadowToast.getTextOfLatestToast()));
        Answer<HttpMoudleBase> again = new Answer<>();
        // Logging in with the password the server mailed proves the retrieval replaced the old
        // one.
        PDLoginRequest.PDLogin(null, app, email, server.mailedPassword(email), again);
        assertTrue(again.get().success);
    }

    @Test
    public void temporaryAccountLogsInByIdAndRecoveryCode() throws Exception {
        Answer<HttpMoudleBase> answer = new Answer<>();
        PDRegisterRequest.RegistByDevice(app, answer);
        JSONObject guest = new JSONObject(answer.get().value.getData().toString());
        openLogin();
        click(screen("PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        click(screen("PDSDKLoginFragment"), "pd_sdk_user_lookfor_account");
        Fragment look = screen("PDSDKLookTemporaryAccount");
        type(look, "pd_sdk_temporary_id", guest.getString("id"));
        // A wrong recovery code is tried first and must leave the screen open with its toast, so
        // the second attempt runs on the same fragment.
        type(look, "pd_sdk_temporary_code", "wrong");
        click(look, "pd_sdk_temporary_login");
        await(() -> "Wrong account id or recovery code".equals(ShadowToast.getTextOfLatestToast()));
        type(look, "pd_sdk_temporary_code", guest.getString("recode"));
        click(look, "pd_sdk_temporary_login");
        // Recovery-code login saves the account under "Guest_" plus the guest id, the same name
        // savedGuest uses.
        assertLoggedIn("Guest_" + guest.getString("id"));
    }

    @Test
    public void userCenterShowsTheAccountAndCloses() throws Exception {
        String email = newEmailAccount("secret1");
        savedAccount(email, "secret1");
        open(game -> PDManager.getInstance().usercenter(game));
        Fragment center = screen("PDSDKUserCenterFragment");
        assertEquals(email, ((TextView) view(center, "pd_sdk_user_center_account")).getText().toString());
        click(center, "pd_sdk_user_center_close");
        // Closing the user center finishes the SDK activity without any further step.
        assertTrue(main.isFinishing());
    }

    @Test
    public void bindGuestOffersTheListedProvidersAndBinds() throws Exception {
        JSONObject guest = savedGuest();
        // Three providers are listed but only two rows are expected, so one listed name gets no
        // row; the test relies on Facebook being the first row.
        open(game -> PDManager.getInstance().bindGuest(game, "facebook,kakao,line"));
        Fragment bind = screen("PDSDKBindGuestFragment");
        LinearLayout list = (LinearLayout) view(bind, "pd_sdk_bind_guest_list");
        assertEquals(2, list.getChildCount());
        assertEquals("Facebook", ((TextView) list.getChildAt(0)).getText().toString());
        // The name given to ProviderSignIn.choose becomes the provider account; the nanoTime
        // suffix keeps it from being bound already.
        ProviderSignIn.choose("facebook", "binder" + System.nanoTime());
        list.getChildAt(0).performClick();
        answerSignIn(main);
        Result result = nextResult();
        assertEquals(PDReflectResult.BIND_GUEST, result.job);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, result.code);
        // Binding keeps the guest's userid and replaces only the account name, which now carries
        // the "fb_" prefix.
        assertEquals(guest.getString("userid"), PDDBManager.getInstance().getLoginAcc().getmUserID());
        assertTrue(PDDBManager.getInstance().getLoginAcc().getmAcc().startsWith("fb_"));
    }

    @Test
    public void loginOfATypeRunsItsFastLoginAtOnce() throws Exception {
        String name = "n" + System.nanoTime();
        ProviderSignIn.choose("naver", name);
        // loginWithType shows no screen to click; the provider sign-in starts at once and
        // answerSignIn replies to it, ending in a login as "N_" plus the chosen name.
        open(game -> PDManager.getInstance().loginWithType(game, "naver"));
        answerSignIn(main);
        assertLoggedIn("N_" + name);
    }

    @Test
    public void qrLoginConfirmsThenLogsInTheScannedPage() throws Exception {
        JSONObject account = savedAccount(newEmailAccount("secret1"), "secret1");
        String uuid = server.newQrSession();
        open(game -> PDManager.getInstance().qrLogin(game, uuid));
        click(screen("PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_confirm");
        Result result = nextResult();
        assertEquals(PDReflectResult.QRCODE, result.job);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, result.code);
        // After a confirm, the server records the confirming account's userid as the session
        // state.
        assertEquals(account.getString("userid"), server.qrState(uuid));

        // An unknown session id makes the confirm fail with a FAIL result.
        open(game -> PDManager.getInstance().qrLogin(game, "unknown"));
        click(screen("PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_confirm");
        assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);

        String other = server.newQrSession();
        open(game -> PDManager.getInstance().qrLogin(game, other));
        // Cancelling also reports FAIL and leaves the second session in its "new" state.
        click(screen("PDSDKQrcodeLoginFragment"), "pd_sdk_qrcode_cancel");
        assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);
        assertEquals("new", server.qrState(other));
    }

    @Test
    public void aGuestIsAskedToBindBeforePaying() throws Exception {
        savedGuest();
        PDPayItem item = new PDPayItem();
        item.setGoodsRegisterId("gems_100");
        open(game -> PDManager.getInstance().pay(game, item));
        // A guest asking to pay gets the forbidden-pay screen once the server answers, instead of
        // a payment.
        assertNotNull(awaitScreen("PDSDKGuestForbiddenPayFragment"));
    }
}
