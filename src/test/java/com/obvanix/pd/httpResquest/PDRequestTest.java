/*
 * Calls the account, guest, activation, QR and pay-order requests directly with the application
 * context and checks each listener answer against the server's data, error codes and the toasts
 * shown. Answer gathers one request's outcome, and data asserts success before parsing the payload
 * as JSON, so a failure reports the returned code. Several tests chain calls: a guest is
 * registered, bound or unbound, then registered again to see which guest the device now gets. The
 * last two tests cut the connection, by an unreachable base URL or by removing the active network,
 * and expect the network error code with its toast.
 */
package com.obvanix.pd.httpResquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.obvanix.PDTestBase;
import com.obvanix.pd.PDManager;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.PDServer;

/** The account and pay-order requests, each against the server replacement. */
public class PDRequestTest extends PDTestBase {

    private static JSONObject data(Answer<HttpMoudleBase> answer) throws Exception {
        // Fails with the returned code before parsing; on success the payload's string form must
        // be a JSON object.
        assertTrue("request failed with " + answer.code, answer.success);
        return new JSONObject(answer.value.getData().toString());
    }

    private JSONObject guest() throws Exception {
        Answer<HttpMoudleBase> answer = new Answer<>();
        // Registering by device returns the device's current guest, which tests compare by id
        // across calls.
        PDRegisterRequest.RegistByDevice(app, answer);
        return data(answer.get());
    }

    private String newEmailAccount(String password) throws Exception {
        String email = "p" + System.nanoTime() + "@example.com";
        Answer<HttpMoudleBase> answer = new Answer<>();
        PDRegisterRequest.PDRegistByEmailAndSendEmail(app, email, password, answer);
        data(answer.get());
        return email;
    }

    private Answer<HttpMoudleBase> login(String email, String password) throws Exception {
        Answer<HttpMoudleBase> answer = new Answer<>();
        PDLoginRequest.PDLogin(null, app, email, password, answer);
        return answer.get();
    }

    @Test
    public void guestRegisterGivesTheDevicesGuestAndItsRecoveryCodeLogsIn() throws Exception {
        JSONObject guest = guest();
        // A second register on the same device gives the same guest id.
        assertEquals(guest.getString("id"), guest().getString("id"));

        Answer<HttpMoudleBase> recode = new Answer<>();
        PDLoginRequest.PDRecodeLogin(app, guest.getString("id"), guest.getString("recode"), recode);
        assertEquals(guest.getString("userid"), data(recode.get()).getString("userid"));

        Answer<HttpMoudleBase> wrong = new Answer<>();
        PDLoginRequest.PDRecodeLogin(app, guest.getString("id"), "nope", wrong);
        // A wrong recovery code is answered with this failure code instead of the guest's data.
        assertEquals(10112501, (int) wrong.get().code);
    }

    @Test
    public void emailAccountLogsInWithItsPasswordOnly() throws Exception {
        String email = newEmailAccount("secret1");
        JSONObject ok = data(login(email, "secret1"));

        Answer<HttpMoudleBase> wrong = login(email, "secret2");
        assertFalse(wrong.success);
        assertEquals(10112102, (int) wrong.code);
        // The wrong password fails the request and the SDK also shows its toast.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        Answer<HttpMoudleBase> again = new Answer<>();
        PDRegisterRequest.PDRegistByEmailAndSendEmail(app, email, "other1", again);
        // Registering an address that already has an account is refused with this code.
        assertEquals(10111201, (int) again.get().code);

        Answer<HttpMoudleBase> auto = new Answer<>();
        // Auto login takes the token and userid from the password login above and returns the same
        // user.
        PDLoginRequest.PDAutoLogin(null, app, ok.getString("token"), ok.getString("userid"), auto);
        assertEquals(ok.getString("userid"), data(auto.get()).getString("userid"));

        Answer<HttpMoudleBase> stale = new Answer<>();
        // A token the server never issued is refused for a valid userid.
        PDLoginRequest.PDAutoLogin(null, app, "0123456789abcdef", ok.getString("userid"), stale);
        assertEquals(10112401, (int) stale.get().code);
    }

    @Test
    public void openLoginFindsTheAccountThatABoundGuestBecame() throws Exception {
        // The nanoTime suffix keeps this provider id unbound, so the first bind succeeds.
        String openId = "fb" + System.nanoTime();
        JSONObject guest = guest();
        Bundle bind = new Bundle();
        bind.putString("token", guest.getString("token"));
        bind.putString("userid", guest.getString("userid"));
        bind.putString("openname", "facebook");
        bind.putString("openID", openId);
        Answer<HttpMoudleBase> bound = new Answer<>();
        PDBindGuestRequest.PDBindGuest(app, bind, bound);
        data(bound.get());
        // Once its guest is bound, the device is given a new guest on the next register.
        assertNotEquals("the device gets a new guest", guest.getString("id"), guest().getString("id"));

        Answer<HttpMoudleBase> open = new Answer<>();
        // Open login by provider name and provider id finds the account the guest became, with the
        // guest's userid.
        PDLoginRequest.PDOpenLogin(app, "facebook", openId, open);
        assertEquals(guest.getString("userid"), data(open.get()).getString("userid"));

        Answer<HttpMoudleBase> twice = new Answer<>();
        PDBindGuestRequest.PDBindGuest(app, bind, twice);
        // The same bind sent again is refused with this code.
        assertEquals(10112702, (int) twice.get().code);
    }

    @Test
    public void unbindGuestGivesANewGuest() throws Exception {
        JSONObject old = data(login(newEmailAccount("secret1"), "secret1"));
        Bundle unbind = new Bundle();
        unbind.putString("token", old.getString("token"));
        unbind.putString("userid", old.getString("userid"));
        Answer<HttpMoudleBase> answer = new Answer<>();
        // Unbinding an email account answers with a guest that has a different userid and a
        // millsec value, and that guest is then the device's guest.
        PDBindGuestRequest.PDUnBindGuest(app, unbind, answer);
        JSONObject guest = data(answer.get());
        assertNotEquals(old.getString("userid"), guest.getString("userid"));
        assertFalse(guest.getString("millsec").isEmpty());
        assertEquals(guest.getString("id"), guest().getString("id"));
    }

    @Test
    public void activationTakesAnIssuedCodeOnce() throws Exception {
        // The flag only matters at registration: the finally block turns it off, yet the account
        // stays locked, as the next login shows.
        server.setActivationRequired(true);
        String email;
        try {
            email = newEmailAccount("secret1");
        } finally {
            server.setActivationRequired(false);
        }
        Answer<HttpMoudleBase> locked = login(email, "secret1");
        assertEquals(10112110, (int) locked.code);
        // The locked login's failure value is a JSON object carrying the account id that
        // activation needs.
        String accountId = ((JSONObject) locked.failure).getString("accountid");

        Answer<HttpMoudleBase> wrong = new Answer<>();
        // A code the server never issued is rejected.
        PDActivationRequest.PDActivationRequest(app, accountId, "badcode1", wrong);
        assertEquals(10113101, (int) wrong.get().code);

        String code = server.issueActivationCode();
        Answer<HttpMoudleBase> right = new Answer<>();
        PDActivationRequest.PDActivationRequest(app, accountId, code, right);
        data(right.get());
        data(login(email, "secret1"));

        Answer<HttpMoudleBase> reused = new Answer<>();
        PDActivationRequest.PDActivationRequest(app, accountId, code, reused);
        // An issued code works once; using it again gets the same rejection as an unknown code.
        assertEquals(10113101, (int) reused.get().code);
    }

    @Test
    public void qrCodeIsConfirmedThenLoggedInWithTheStoredToken() throws Exception {
        JSONObject account = guest();
        String uuid = server.newQrSession();
        // QR requests answer with a raw string body whose status field is 1 on success and 0 on
        // failure.
        Answer<String> confirm = new Answer<>();
        PDQrcodeRequest.PDQrcodeConfirm(app, uuid, "game", confirm);
        assertEquals(1, new JSONObject(confirm.get().value).getInt("status"));
        assertEquals("confirmed", server.qrState(uuid));

        // QR login sends the token from the user-info preferences, so it is written there first;
        // commit makes the write synchronous before the request reads it.
        app.getSharedPreferences(SPUtils.USER_INFO, Context.MODE_PRIVATE).edit()
                .putString("token", account.getString("token")).commit();
        Answer<String> login = new Answer<>();
        PDQrcodeRequest.PDQrcodeLogin(app, uuid, "game", login);
        assertEquals(1, new JSONObject(login.get().value).getInt("status"));
        // After the QR login the session's state is the logged-in account's userid.
        assertEquals(account.getString("userid"), server.qrState(uuid));

        Answer<String> unknown = new Answer<>();
        PDQrcodeRequest.PDQrcodeConfirm(app, "unknown", "game", unknown);
        assertEquals(0, new JSONObject(unknown.get().value).getInt("status"));
    }

    @Test
    public void payOrderIsCreatedForEachChannel() throws Exception {
        PDPayItem item = new PDPayItem();
        item.setGoodsName("gems");
        item.setGoodsPrice(12.34);
        item.setCallbackInfo("cp-order-7");
        // Other tests add orders too, so the count taken here locates the five new ones, which are
        // appended in call order.
        int before = server.orders().size();
        String[] channels = {"unionpay", "alipay", "wechatpay", "wechatweb", "aliweb"};
        // The price 12.34 reaches the server as "1234" for the union and both WeChat channels and
        // as "12.34" for the two Alipay channels.
        String[] fees = {"1234", "12.34", "1234", "1234", "12.34"};
        for (String channel : channels) {
            Answer<HttpMoudleBase> answer = new Answer<>();
            boolean sent;
            switch (channel) {
                case "unionpay": sent = PDPayRequest.RequestCreateUnionOrder(app, item, answer); break;
                case "alipay": sent = PDPayRequest.RequestCreateAlipayOrder(app, item, answer); break;
                case "wechatpay": sent = PDPayRequest.RequestCreateWeixinOrder(app, item, answer); break;
                case "wechatweb": sent = PDPayRequest.RequestCreateWeixinQRCodeOrder(app, item, answer); break;
                default: sent = PDPayRequest.RequestCreateAliPayQRCodeOrder(app, item, answer);
            }
            // Each create call reports whether the request was sent, and its answer echoes the
            // channel name.
            assertTrue(sent);
            assertEquals(channel, data(answer.get()).getString("channel"));
        }
        List<PDServer.Order> orders = server.orders();
        for (int i = 0; i < channels.length; i++) {
            PDServer.Order order = orders.get(before + i);
            assertEquals(channels[i], order.channel);
            assertEquals(fees[i], order.totalFee);
            assertEquals("cp-order-7", order.extra);
        }
    }

    @Test
    public void anUnreachableServerFailsTheRequestWithItsMessage() throws Exception {
        // The base URL points at port 1 on the loopback address, so the connection fails and the
        // listener gets the network error.
        PDManager.getInstance().getPdInfo().setBaseUrl("http://127.0.0.1:1");
        Answer<HttpMoudleBase> answer = new Answer<>();
        PDLoginRequest.PDLogin(null, app, "a@example.com", "secret1", answer);
        assertEquals(PDHttpBase.NET_ERROR, (int) answer.get().code);
        assertEquals("Cannot reach the server, please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheListenerIsToldAndNothingIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the requests are not sent, and answer.code is already set without
        // get when the call returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        Answer<HttpMoudleBase> answer = new Answer<>();
        PDActivationRequest.PDActivationRequest(app, "100000", server.issueActivationCode(), answer);
        assertEquals(PDHttpBase.NET_ERROR, (int) answer.code);
        Answer<HttpMoudleBase> open = new Answer<>();
        // Open login with its extra real-name arguments fails the same way.
        PDLoginRequest.PDOpenLogin(app, "weibo", "o1", "11010519491231002X", "0", "Li Lei", open);
        assertEquals(PDHttpBase.NET_ERROR, (int) open.code);
        assertEquals("No network connection, please check your network", ShadowToast.getTextOfLatestToast());
    }
}
