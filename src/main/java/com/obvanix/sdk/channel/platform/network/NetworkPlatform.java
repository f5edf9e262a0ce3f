package com.obvanix.sdk.channel.platform.network;

import android.app.Activity;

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
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform gateway's jobs, one request each, on the URLs UrlParser builds and sent through
 * NetworkCenter. The player's ids come from the last game start.
 */
public class NetworkPlatform {
    /** The gateway's check whether the player may play (not forbidden). */
    public static final String GAME_LIMIT = "/game/limit.json";
    private static final NetworkPlatform instance = new NetworkPlatform();
    /**
     * Shared by the process and never cleared here. Once it is set, checkForHttpKey fetches no
     * more, and a failed fetch leaves it null so the next check asks again.
     */
    private static String httpKey;

    public static NetworkPlatform getInstance() {
        return instance;
    }

    /** The http key the gateway gave, or null before it gave one. */
    public static String getHttpKey() {
        return httpKey;
    }

    /**
     * Makes sure the gateway's http key is here before the caller goes on (onHandlerFinish, after
     * the key's result or error). With the key mode off (UrlParser.setPdKeyMode) none is needed.
     */
    public static void checkForHttpKey(final PdHttpKeyInterface callback) {
        // This path answers at once, on the caller's thread, with only onHandlerFinish.
        if (UrlParser.getPdKeyMode() == UrlParser.PD_KEY_MODE_OFF || httpKey != null) {
            callback.onHandlerFinish();
            return;
        }
        // Each check made while the key is missing sends its own request. With two in flight, the
        // later answer's key is the one kept.
        instance.post(UrlParser.getInstance().getGatewayURL(UrlParser.GEI_BILLING_KEY), new HashMap<String, String>(), new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String result) {
                try {
                    // A reply without http_key throws here, so the caller gets onHandlerError and
                    // then onHandlerFinish from NetworkCenter.
                    httpKey = new JSONObject(result).getString("http_key");
                    callback.onHandlerResult();
                } catch (Exception e) {
                    PlatformLog.e(e);
                    callback.onHandlerError();
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {
                callback.onHandlerError();
            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {
                callback.onHandlerFinish();
            }
        });
    }

    /** The player's ids of the last game start, with the request's own fields. */
    private static Map<String, String> player(ChannelGameInfo gameInfo) {
        // gameInfo must not be null. Each request adds its own fields to this fresh map.
        Map<String, String> params = new HashMap<>();
        params.put("uid", gameInfo.getGameUid());
        params.put("role_id", gameInfo.getRoleId());
        params.put("server_id", gameInfo.getServerId());
        return params;
    }

    private void post(String url, Map<String, String> params, OnNetworkCallBack<String, String> callBack) {
        NetworkCenter.getInstance().post(url, params, String.class, callBack);
    }

    public void requestProductList(OnNetworkCallBack<GoodsList, String> callBack) {
        NetworkCenter.getInstance().post(UrlParser.getInstance().getGatewayURL(UrlParser.PRODUCT_LIST), new HashMap<String, String>(), GoodsList.class, callBack);
    }

    public void requestCreateOrder(ChannelGameInfo gameInfo, GoodsItem goodsItem, Object extra, String customparams, OnCreateOrderCallBack callBack) {
        // With no limitObject, no limitType field is sent.
        createOrder(gameInfo, null, goodsItem, customparams, callBack);
    }

    /** An order within the spending limit of the level (limitObject's limitType). */
    public void requestCreateOrderWithLimit(ChannelGameInfo gameInfo, JSONObject limitObject, GoodsItem goodsItem, Object extra, String customparams, OnCreateOrderCallBack callBack) {
        createOrder(gameInfo, limitObject, goodsItem, customparams, callBack);
    }

    /**
     * The server's order for the item: code "1" with order_id is made; any other answer is the
     * refusal, handed on as the server sent it (code "3": past the spending limit).
     */
    private void createOrder(ChannelGameInfo gameInfo, JSONObject limitObject, GoodsItem goodsItem, String customparams, final OnCreateOrderCallBack callBack) {
        // Taken once and sent with the order, so success and failure both hand back the same value
        // the server saw.
        final String timeseed = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = player(gameInfo);
        params.put("goods_id", goodsItem.getGoodsId());
        params.put("goods_name", goodsItem.getGoodsName());
        params.put("goods_register_id", goodsItem.getGoodsRegisterId());
        params.put("goods_price", String.valueOf(goodsItem.getGoodsPrice()));
        // A null customparams goes as an empty field.
        params.put("customparams", customparams == null ? "" : customparams);
        params.put("timeseed", timeseed);
        if (limitObject != null) {
            // optString gives an empty string when limitType is missing, so the field is sent
            // empty rather than left out.
            params.put("limitType", limitObject.optString("limitType"));
        }
        // Any case of jp picks the JP path. Any other value, null included, takes the default
        // path.
        String path = "jp".equalsIgnoreCase(PlatformConfig.getChannelParam("PD_DOMAIN_AREA"))
                ? UrlParser.CREATE_ORDER_FROM_SERVER_FOR_JP : UrlParser.CREATE_ORDER_FROM_SERVER;
        NetworkCenter.getInstance().post(UrlParser.getInstance().getGatewayURL(path), params, String.class, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String result) {
                JSONObject order = null;
                try {
                    order = new JSONObject(result);
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                // optString turns a numeric code into text, so both "1" and 1 count as made. A
                // non-JSON reply fails with its raw text.
                if (order != null && "1".equals(order.optString("code"))) {
                    callBack.onSuccess(order.optString("order_id"), timeseed);
                } else {
                    callBack.onFailed(result, timeseed);
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {
                // A failed request hands on the error body in place of the server's answer.
                callBack.onFailed(errorBody, timeseed);
            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {
                // Comes after success or failure alike.
                callBack.onFinish();
            }
        });
    }

    /** A page (from 1) of the player's orders, newest first. */
    public void requestBuyHistory(int page, int pageSize, OnNetworkCallBack<String, String> callBack) {
        // The ids come from InstanceCore's game info, not from the caller.
        Map<String, String> params = player(InstanceCore.getGameInfo());
        // Sent as given, with no range check.
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        post(UrlParser.getInstance().getGatewayURL(UrlParser.ORDER_LIST), params, callBack);
    }

    /** The game's server list. */
    public void requestHost(OnNetworkCallBack<String, String> callBack) {
        post(UrlParser.getInstance().getGatewayURL(UrlParser.GEI_HOST), new HashMap<String, String>(), callBack);
    }

    /** Asks the game server's side of the gateway (url: its path) whether the params' token is good. */
    public void requestVerifyToken(String url, Map<String, String> params, OnNetworkCallBack<String, String> callBack) {
        // A copy, since the request reads its params only when it is sent. Changes the caller
        // makes to its map after this don't reach the server.
        post(UrlParser.getInstance().getGetVerifyTokenUrl(url), new HashMap<>(params), callBack);
    }

    /** The platform's property file of the name, a JSON object. */
    public void requestPlatformProperty(OnNetworkCallBack<String, String> callBack, String propertyFileName) {
        post(UrlParser.getInstance().getPlatformKeyUrl(UrlParser.GEI_PLATFORM_PROPERTY_KEY, propertyFileName), new HashMap<String, String>(), callBack);
    }

    /** Whether the notice node (a red dot of the game's UI) is set for the player. */
    public void requestNoticeNode(String noticeNode, OnNetworkCallBack<String, String> callBack) {
        Map<String, String> params = player(InstanceCore.getGameInfo());
        params.put("node", noticeNode);
        params.put("app_key", InstanceCore.getConfig().getAppKey());
        // Goes to the notice service, not the gateway.
        post(UrlParser.getInstance().getNoticeServiceUrl(UrlParser.GEI_NOTICE_NODE_KEY), params, callBack);
    }

    /** Whether the player may play: the answer and the number of limits on them. */
    public void requestGameLimit(ChannelGameInfo gameInfo, Activity activity, final OnBaseCallBack callBack) {
        post(UrlParser.getInstance().getGatewayURL(GAME_LIMIT), player(gameInfo), new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] objects, HandleStatus handleStatus, String result) {
                try {
                    // getInt takes a number or numeric text, so "total": 2 and "total": "2" both
                    // work. Anything else answers failure with the raw reply.
                    callBack.onSuccess(result, new JSONObject(result).getInt("total"));
                } catch (Exception e) {
                    callBack.onFailed(result);
                }
            }

            @Override
            public void onHandlerError(Object[] objects, HandleStatus handleStatus, String errorBody, HandleError handleError) {
                callBack.onFailed(errorBody);
            }

            @Override
            public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {
                callBack.onFinish();
            }
        });
    }
}
