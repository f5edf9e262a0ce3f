/*
 * Pays through PDManager with a billing client that the tests steer, then checks the result codes
 * handed back and which purchase tokens the test server credits to which order.
 * BillingClient.payNext decides how the next payment ends; the first test shows that a payment
 * with none set comes back cancelled. newOrder creates a real server order so verification can
 * match it, while an unknown order id fails verification. Purchases added with
 * BillingClient.addPurchase sit owned in the store and must be recovered by doStartGame or
 * onResume.
 */
package com.obvanix.sdk.payplugin.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.ScreenTestBase;
import com.obvanix.pd.httpResquest.PDPayRequest;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The Google pay plugin as PDManager loads it, paying from the pay screen against the store stand-in. */
public class GooglePayTest extends ScreenTestBase {
    private static final String GEMS = "com.obvanix.demo.gems60";
    private static final String MONTH_SUB = "com.obvanix.demo.month.sub";
    private static final String GIFT = "com.obvanix.demo.pack.ooap";

    /** An order on the server, made as the platform makes one before a payment. */
    private String newOrder() throws Exception {
        PDPayItem item = new PDPayItem();
        item.setGoodsName("gems");
        item.setGoodsPrice(0.99);
        item.setCallbackInfo("cp-order");
        Answer<HttpMoudleBase> answer = new Answer<>();
        // The order_id in the server's reply data is later put into callbackInfo, which ties the
        // payment to this order.
        PDPayRequest.RequestCreateUnionOrder(app, item, answer);
        return new JSONObject(answer.get().value.getData().toString()).getString("order_id");
    }

    /**
     * Packs the sku and order id into a PDPayItem stored under pdpayItem, the form that doPayOoap
     * takes here.
     */
    private static Bundle payBundle(String sku, String orderId) {
        PDPayItem item = new PDPayItem();
        item.setGoodsRegisterId(sku);
        item.setCallbackInfo(orderId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdpayItem", item);
        return bundle;
    }

    /** A logged-in account pays for the item on the pay screen; returns the result handed on. */
    private Result payOnScreen(String sku, String orderId) throws Exception {
        // The item is built through payBundle so the pay screen and doPayOoap get items made the
        // same way.
        PDPayItem item = (PDPayItem) payBundle(sku, orderId).getSerializable("pdpayItem");
        // open and nextResult come from ScreenTestBase; the first result handed on must belong to
        // the PAY job.
        open(game -> PDManager.getInstance().pay(game, item));
        Result result = nextResult();
        assertEquals(PDReflectResult.PAY, result.job);
        return result;
    }

    /**
     * True while the store still lists the token, that is, until the purchase is consumed.
     */
    private static boolean owned(String token) {
        for (Purchase purchase : BillingClient.owned()) {
            if (purchase.getPurchaseToken().equals(token)) return true;
        }
        return false;
    }

    /**
     * Returns the last owned purchase with this sku, or null when none is left.
     */
    private static Purchase lastOwned(String sku) {
        Purchase found = null;
        for (Purchase purchase : BillingClient.owned()) {
            if (purchase.getSku().equals(sku)) found = purchase;
        }
        return found;
    }

    @Test
    public void aPaymentIsCancelledUnlessPaidThenVerifiedAndConsumed() throws Exception {
        savedAccount(newEmailAccount("secret1"), "secret1");
        // No payNext outcome is set, so this payment ends as a cancel.
        assertEquals(ResultCode.RESULT_CODE_CANCEL, payOnScreen(GEMS, newOrder()).code);

        String order = newOrder();
        BillingClient.payNext(Purchase.PurchaseState.PURCHASED);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, payOnScreen(GEMS, order).code);
        // credited maps purchase token to order id. A success must credit this order, and the
        // consumable is then consumed, so no gems purchase stays owned.
        assertTrue(server.credited().containsValue(order));
        assertTrue(await(() -> lastOwned(GEMS) == null));

        String subOrder = newOrder();
        BillingClient.payNext(Purchase.PurchaseState.PURCHASED);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, payOnScreen(MONTH_SUB, subOrder).code);
        // The subscription is still owned after success, so its token can be looked up and must be
        // credited to subOrder.
        assertEquals(subOrder, server.credited().get(lastOwned(MONTH_SUB).getPurchaseToken()));
    }

    @Test
    public void aPendingPaymentShowsItsNoticeAndARefusedOneFails() throws Exception {
        savedAccount(newEmailAccount("secret1"), "secret1");
        BillingClient.payNext(Purchase.PurchaseState.PENDING);
        // A pending purchase returns cancel and leaves the pending warning dialog showing.
        assertEquals(ResultCode.RESULT_CODE_CANCEL, payOnScreen("com.obvanix.demo.gems330", newOrder()).code);
        assertEquals(app.getString(com.obvanix.temp.R.string.pd_sdk_google_order_isPending_warning_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        BillingClient.payNext(Purchase.PurchaseState.PURCHASED);
        // A paid purchase whose order id the server doesn't know fails, and its token stays
        // uncredited.
        assertEquals(ResultCode.RESULT_CODE_FAIL, payOnScreen("com.obvanix.demo.gems980", "no-such-order").code);
        assertFalse(server.credited().containsKey(lastOwned("com.obvanix.demo.gems980").getPurchaseToken()));
    }

    @Test
    public void purchasesLeftInTheStoreAreRecoveredAtGameStartAndOnResume() throws Exception {
        PDPayUserInfo player = new PDPayUserInfo();
        player.setGameUid("uid1");
        player.setServerId("s1");
        player.setRoleId("r1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A purchase owned before the game starts must be verified and consumed by doStartGame,
        // and its token is credited with an empty order id.
        Purchase atStart = BillingClient.addPurchase(GEMS, false, "");
        PDManager.getInstance().doStartGame(game, player);
        assertTrue(await(() -> !owned(atStart.getPurchaseToken())));
        assertEquals("", server.credited().get(atStart.getPurchaseToken()));

        Purchase atResume = BillingClient.addPurchase(GEMS, false, "");
        PDManager.getInstance().onResume(game);
        // The main looper is idled 3 seconds before waiting, so work that onResume posts with a
        // delay up to that long gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(await(() -> !owned(atResume.getPurchaseToken())));
        assertEquals("", server.credited().get(atResume.getPurchaseToken()));
    }

    @Test
    public void anOwnedGiftCardItemIsToldAtGameStartAndPaidOut() throws Exception {
        PDPayUserInfo player = new PDPayUserInfo();
        player.setGameUid("uid2");
        player.setServerId("s1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A gift card item owned at start is reported with OOAP_OWNED and its sku, and leaves the
        // store only after doPayOoap pays it out.
        Purchase gift = BillingClient.addPurchase(GIFT, false, "");
        PDManager.getInstance().doStartGame(game, player);
        Result owned = nextResult();
        assertEquals(PDReflectResult.OOAP_OWNED, owned.job);
        assertEquals(GIFT, owned.data.getString("sku"));

        String order = newOrder();
        PDManager.getInstance().doPayOoap(game, payBundle(GIFT, order));
        Result paid = nextResult();
        assertEquals(PDReflectResult.PAY_OOAP, paid.job);
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, paid.code);
        assertEquals(order, server.credited().get(gift.getPurchaseToken()));
        assertTrue(await(() -> !owned(gift.getPurchaseToken())));

        // doPayOoap for a sku that isn't owned fails.
        PDManager.getInstance().doPayOoap(game, payBundle(GEMS, newOrder()));
        assertEquals(ResultCode.RESULT_CODE_FAIL, nextResult().code);
    }

    @Test
    public void theGoodsListGetsTheStorePrices() throws Exception {
        // Two skus exist in the store and one doesn't; the store entries gain price and currency
        // fields, and the unknown entry is left without them.
        String goods = "[{\"goods_register_id\":\"" + GEMS + "\"},{\"goods_register_id\":\"" + MONTH_SUB
                + "\"},{\"goods_register_id\":\"not.in.store\"}]";
        // A one-element array lets the anonymous callback hand back either the product JSON or a
        // failure text; null means no answer yet.
        String[] answer = new String[1];
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PDManager.getInstance().handleProductList(game, goods, new PDPayProductListCallback() {
            @Override
            public void onProductListSuccess(String msg, String productJson) {
                answer[0] = productJson;
            }

            @Override
            public void onProductListFailed(String msg) {
                answer[0] = "failed: " + msg;
            }
        });
        await(() -> answer[0] != null);
        JSONArray list = new JSONArray(answer[0]);
        assertEquals("0.99", list.getJSONObject(0).getString("goods_dis_price"));
        assertEquals("USD", list.getJSONObject(0).getString("goods_dis_currency"));
        assertEquals("9.99", list.getJSONObject(1).getString("goods_dis_price"));
        assertFalse(list.getJSONObject(2).has("goods_dis_price"));
    }
}
