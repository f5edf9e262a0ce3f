/*
 * Runs NetworkPlatform's requests end to end under Robolectric against the test server that
 * PDTestBase holds in server. Each test sends a request with a recorder as its callback, waits
 * until the recorder's finished flag is set, then checks what it kept. startNetwork runs before
 * every test because every request depends on the state it sets up: the InstanceCore config, the
 * NetworkCenter wired with the header, result-parser and error implementations, and a
 * ChannelGameInfo with a fresh uid. Answer records generic network replies and Order records
 * create-order outcomes.
 */
package com.obvanix.sdk.channel.platform.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.obvanix.PDTestBase;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnBaseCallBack;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;
import com.obvanix.utils.network.HttpMoudleBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** NetworkPlatform's gateway jobs, called as GameAccessImpl calls them, against the server replacement. */
public class NetworkPlatformTest extends PDTestBase {
    private Activity game;

    @Before
    public void startNetwork() {
        // The activity is built first because PlatformConfig.build takes it, and
        // NetworkCenter.initialize receives it as well.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        InstanceCore.setConfig(PlatformConfig.build(game));
        // initialize runs before configNetwork, so requests pick up these three implementations
        // for headers, result parsing and error parsing.
        NetworkCenter.getInstance().initialize(game, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
        NetworkCenter.getInstance().configNetwork(true, "platform network");
        ChannelGameInfo player = new ChannelGameInfo();
        // A new uid from System.nanoTime for each test keeps the server's per-uid orders and
        // purchase history from mixing with earlier tests; the history total of 3 below depends on
        // this.
        player.setGameUid("uid" + System.nanoTime());
        player.setServerId("1");
        player.setRoleId("r1");
        InstanceCore.setGameInfo(player);
    }

    /** The answer of one request. */
    static class Answer<T> implements OnNetworkCallBack<T, String> {
        /**
         * result and error stay null until their callback fires; a failed request leaves result
         * null.
         */
        T result;
        String error;
        boolean finished;

        @Override
        public void onHandlerResult(Object[] objects, HandleStatus handleStatus, T result) {
            this.result = result;
        }

        @Override
        public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {
            error = errorBody;
        }

        @Override
        public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {
            finished = true;
        }

        /**
         * Waits on finished, not on result, so after an error it returns null, and callers that
         * chain toString on the value would then throw.
         */
        T get() throws InterruptedException {
            await(() -> finished);
            return result;
        }
    }

    /**
     * Records one create-order outcome; onFailed passes its text through
     * DesUtil.getPdxvReceiveString, and the tests parse the output as JSON with a code field.
     */
    static class Order implements OnCreateOrderCallBack {
        String orderId, refusal;
        boolean finished;

        @Override
        public void onSuccess(String orderId, String timeseed) {
            this.orderId = orderId;
        }

        @Override
        public void onFailed(String result, String timeseed) {
            refusal = DesUtil.getPdxvReceiveString(result);
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    /**
     * A null level calls requestCreateOrder; any other level calls requestCreateOrderWithLimit
     * with a JSON object whose only key is limitType. It waits for onFinish so orderId or refusal
     * can be read on return.
     */
    private Order order(GoodsItem goods, Integer limitLevel) throws Exception {
        Order order = new Order();
        if (limitLevel == null) {
            NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), goods, null, "cp", order);
        } else {
            JSONObject limit = new JSONObject().put("limitType", limitLevel);
            NetworkPlatform.getInstance().requestCreateOrderWithLimit(InstanceCore.getGameInfo(), limit, goods, null, "cp", order);
        }
        await(() -> order.finished);
        return order;
    }

    @Test
    public void theHttpKeyComesFirstThenTheCallThatWaitsOnIt() throws Exception {
        List<String> steps = new ArrayList<>();
        PdHttpKeyInterface waiting = new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {
                steps.add("key");
            }

            @Override
            public void onHandlerError() {
                steps.add("error");
            }

            @Override
            public void onHandlerFinish() {
                steps.add("go on");
            }
        };
        // With the key mode off, checkForHttpKey calls onHandlerFinish at once, and
        // onHandlerResult is never reached.
        NetworkPlatform.checkForHttpKey(waiting);
        assertEquals("with the key mode off no key is needed", "[go on]", steps.toString());
        // The mode is static on UrlParser, so the finally block restores OFF even when an
        // assertion fails; other tests share that setting.
        UrlParser.setPdKeyMode(UrlParser.PD_KEY_MODE_ON);
        try {
            steps.clear();
            NetworkPlatform.checkForHttpKey(waiting);
            // Fetching the key is asynchronous, so the test waits for the finish step before it
            // checks the order: the key result first, then finish.
            await(() -> steps.contains("go on"));
            assertEquals("[key, go on]", steps.toString());
            assertEquals(32, NetworkPlatform.getHttpKey().length());
            steps.clear();
            // While the key is held, a second check finishes at once without a key request.
            NetworkPlatform.checkForHttpKey(waiting);
            assertEquals("the key is kept", "[go on]", steps.toString());
        } finally {
            UrlParser.setPdKeyMode(UrlParser.PD_KEY_MODE_OFF);
        }
    }

    @Test
    public void goodsOrdersWithinTheLimitAndThePurchaseHistory() throws Exception {
        Answer<GoodsList> goods = new Answer<>();
        NetworkPlatform.getInstance().requestProductList(goods);
        // The GoodsList is checked by reparsing its toString as a JSON array; entry 0 must be the
        // 60-gem product.
        JSONArray list = new JSONArray(goods.get().toString());
        assertEquals("com.obvanix.demo.gems60", list.getJSONObject(0).getString("goods_register_id"));

        GoodsItem gems = new GoodsItem("1", "1", "60 Gems", "com.obvanix.demo.gems60", 0.99);
        GoodsItem big = new GoodsItem("5", "1", "980 Gems", "com.obvanix.demo.gems980", 14.99);
        String first = order(gems, null).orderId;
        // The newest order on the server must carry the uid that startNetwork set.
        assertEquals(InstanceCore.getGameInfo().getGameUid(), server.orders().get(server.orders().size() - 1).uid);
        // At limit level 1 the 0.99 item is accepted and the 14.99 item is refused with code 3.
        // Level 2 accepts the 14.99 item, and level 9 refuses it with code 4.
        assertNotNull(order(gems, 1).orderId);
        assertEquals("3", new JSONObject(order(big, 1).refusal).getString("code"));
        assertNotNull("a higher level has room", order(big, 2).orderId);
        assertEquals("4", new JSONObject(order(big, 9).refusal).getString("code"));

        // Three orders succeeded (first, gems at level 1, big at level 2) and two were refused, so
        // total is 3. With a page size of 2, page 1 holds 2 orders and page 2 holds the 1 left
        // over, which is the first order, so the history runs newest first.
        Answer<String> page1 = new Answer<>();
        NetworkPlatform.getInstance().requestBuyHistory(1, 2, page1);
        JSONObject newest = new JSONObject(page1.get());
        assertEquals(3, newest.getInt("total"));
        assertEquals(2, newest.getJSONArray("orders").length());
        Answer<String> page2 = new Answer<>();
        NetworkPlatform.getInstance().requestBuyHistory(2, 2, page2);
        JSONArray oldest = new JSONObject(page2.get()).getJSONArray("orders");
        assertEquals(1, oldest.length());
        assertEquals(first, oldest.getJSONObject(0).getString("order_id"));
    }

    /**
     * Sends one String-reporting request through the lambda, which gets the fresh Answer to use as
     * its callback, and returns the value once the request has finished.
     */
    private String ask(java.util.function.Consumer<Answer<String>> request) throws InterruptedException {
        Answer<String> answer = new Answer<>();
        request.accept(answer);
        return answer.get();
    }

    @Test
    public void serverListTokensNoticeNodesPropertiesAndTheGameLimit() throws Exception {
        assertEquals(1, new JSONObject(ask(a -> NetworkPlatform.getInstance().requestHost(a))).getInt("status"));

        // Registering by device yields a token that requestVerifyToken accepts with status 1; the
        // same params map then carries a made-up token and expects status 0.
        PDTestBase.Answer<HttpMoudleBase> registered = new PDTestBase.Answer<>();
        PDRegisterRequest.RegistByDevice(app, registered);
        String token = new JSONObject(registered.get().value.getData().toString()).getString("token");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        assertEquals(1, new JSONObject(ask(a -> NetworkPlatform.getInstance().requestVerifyToken(UrlParser.GET_VERIFY_TOKEN, params, a)))
                .getJSONObject("data").getInt("status"));
        params.put("token", "not-a-token");
        assertEquals(0, new JSONObject(ask(a -> NetworkPlatform.getInstance().requestVerifyToken(UrlParser.GET_VERIFY_TOKEN, params, a)))
                .getJSONObject("data").getInt("status"));

        // The notice node flag set on the server comes back as state 1 when on and 0 when off.
        server.setNoticeNode("mail", true);
        assertEquals(1, new JSONObject(ask(a -> NetworkPlatform.getInstance().requestNoticeNode("mail", a))).getJSONObject("data").getInt("state"));
        server.setNoticeNode("mail", false);
        assertEquals(0, new JSONObject(ask(a -> NetworkPlatform.getInstance().requestNoticeNode("mail", a))).getJSONObject("data").getInt("state"));

        assertEquals("1", new JSONObject(ask(a -> NetworkPlatform.getInstance().requestPlatformProperty(a, "platform.json"))).getString("cs_open"));

        // A one-element array lets the anonymous callback write the total; -1 means no answer yet,
        // so the first wait can tell a reply of 0 from no reply.
        int[] limits = {-1};
        OnBaseCallBack limit = new OnBaseCallBack() {
            @Override
            public void onSuccess(String result, int total) {
                limits[0] = total;
            }

            @Override
            public void onFailed(String result) {
            }

            @Override
            public void onFinish() {
            }
        };
        NetworkPlatform.getInstance().requestGameLimit(InstanceCore.getGameInfo(), game, limit);
        await(() -> limits[0] == 0);
        // Once the server forbids this uid, the same request reports total 1.
        server.forbid(InstanceCore.getGameInfo().getGameUid());
        NetworkPlatform.getInstance().requestGameLimit(InstanceCore.getGameInfo(), game, limit);
        await(() -> limits[0] == 1);
    }

    @Test
    public void aNewerVersionIsOfferedWithTheStorePage() throws Exception {
        List<String> done = new ArrayList<>();
        OnUpdateCallback update = new OnUpdateCallback() {
            @Override
            public void onSuccess() {
                done.add("checked");
            }

            @Override
            public void onFailed() {
                done.add("failed");
            }
        };
        // With the server's version equal to the app's, the check completes and shows no dialog.
        PDPlatformUpdateManager.getInstance().OnDoUpdate(game, update);
        await(() -> !done.isEmpty());
        assertNull("the same version offers nothing", ShadowAlertDialog.getLatestAlertDialog());

        // Raising the server to version 2 / "2.0" makes the check offer an update; finally puts
        // back 1 / "1.0" so later tests see no newer version.
        server.setLatestVersion(2, "2.0");
        try {
            PDPlatformUpdateManager.getInstance().OnDoUpdate(game, update);
            await(() -> done.size() == 2);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Version 2.0 of the game is out. Update now?", shadowOf(offer).getMessage().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent store = shadowOf(game).getNextStartedActivity();
            assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        } finally {
            server.setLatestVersion(1, "1.0");
        }
        // Neither check may have reported failure, including the one that showed the dialog.
        assertFalse(done.contains("failed"));
    }
}
