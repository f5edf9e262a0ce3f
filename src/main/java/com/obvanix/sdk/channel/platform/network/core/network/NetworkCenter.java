/*
 * A singleton that sends form-encoded POSTs through AsyncHttpUtils' Volley queue. initialize must
 * run first: post reads the stored context and the three strategies on every request, answer and
 * failure. For each answer it delivers either onHandlerResult or onHandlerError, then
 * onHandlerFinish. The varargs objects go back unchanged in every one of those callbacks.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.utils.network.AsyncHttpUtils;

import java.util.Map;

/**
 * The platform's request engine: form posts on the project's Volley queue, each with the headers
 * of the headers strategy, its answer parsed by the result strategy and a failure by the error
 * strategy. Answers arrive on the main thread.
 */
public class NetworkCenter {
    private static final NetworkCenter instance = new NetworkCenter();
    /**
     * Holds the application context, never an activity, because the queue and the header strategy
     * keep using it after the caller is gone.
     */
    private Context mContext;
    private RequestHeadersImpl mHeaders;
    private ResultParserImpl mResultParser;
    private ErrorParsableImpl mErrorParser;
    private boolean mDebug;
    /**
     * The log prefix until configNetwork replaces it.
     */
    private String mName = "network";

    public static NetworkCenter getInstance() {
        return instance;
    }

    /**
     * Must be called before any post. Until then the context and strategies are null and a request
     * fails as soon as it touches them.
     */
    public void initialize(Context context, RequestHeadersImpl headers, ResultParserImpl resultParser, ErrorParsableImpl errorParser) {
        mContext = context.getApplicationContext();
        mHeaders = headers;
        mResultParser = resultParser;
        mErrorParser = errorParser;
    }

    /** Logs each request and answer under the name while debug is on. */
    public void configNetwork(boolean debug, String name) {
        mDebug = debug;
        mName = name;
    }

    /** Posts the form to url; the callback gets the answer as resultType, or the failure. */
    public <T> void post(final String url, final Map<String, String> params, final Class<T> resultType,
                         final OnNetworkCallBack<T, String> callBack, final Object... objects) {
        // Logs only the parameter names, not their values.
        if (mDebug) PlatformLog.d(mName + " request " + url + " " + params.keySet());
        AsyncHttpUtils.add(mContext, new StringRequest(Request.Method.POST, url, body -> {
            if (mDebug) PlatformLog.d(mName + " answer " + url + " " + body);
            // The status on the success path is always 200, because StringRequest's listener gets
            // only the body, not the status code.
            HandleStatus status = new HandleStatus(url, 200);
            T result;
            try {
                // A body the result strategy cannot parse becomes an error with status 200 and the
                // exception text, and the raw body goes along as errorBody.
                result = mResultParser.parse(body, resultType);
            } catch (Exception e) {
                PlatformLog.e(e);
                callBack.onHandlerError(objects, status, body, new HandleError(200, e.toString()));
                // onHandlerFinish follows on this path too, so callers that wait for it, such as
                // NetworkPlatform.checkForHttpKey, still go on.
                callBack.onHandlerFinish(objects, status);
                return;
            }
            callBack.onHandlerResult(objects, status, result);
            callBack.onHandlerFinish(objects, status);
        }, error -> {
            PlatformLog.e(mName + " failed " + url + " " + error);
            // A failure with no response at all, such as a timeout or no connection, gets status
            // 0.
            HandleStatus status = new HandleStatus(url, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
            callBack.onHandlerError(objects, status, mErrorParser.parseBody(error), mErrorParser.parseError(error));
            callBack.onHandlerFinish(objects, status);
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Asks the headers strategy at send time, so every request gets headers as they
                // stand at that moment.
                return mHeaders.getHeaders(mContext);
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the URL-encoded form body. The map is read when the
                // request is sent, so later changes by the caller would still show up.
                return params;
            }
        });
    }
}
