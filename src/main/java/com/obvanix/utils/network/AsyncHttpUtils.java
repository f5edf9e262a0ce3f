/*
 * Every helper adds its request to one shared RequestQueue that is created on first use, so all
 * requests share one cache and one set of dispatcher threads. The form helpers send the params map
 * form-encoded, while jsonPost and the byte post send a raw body with its own content type. add
 * queues any Request the caller built. Each helper returns the queued request, which the caller
 * can keep in order to cancel it.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form and JSON posts and plain gets on one Volley queue; replies arrive on the main thread.
 */
public class AsyncHttpUtils {
    /**
     * Created once and never stopped or replaced. The first caller's context picks the cache
     * directory, and later contexts are ignored.
     */
    private static RequestQueue mQueue;

    /**
     * Synchronized so that two threads calling at once cannot build two queues.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (mQueue == null) {
            // The cache lives on disk in a volley folder under the app cache, and the network goes
            // through HttpURLConnection. start() launches the dispatchers; without it, queued
            // requests would never run.
            mQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            mQueue.start();
        }
        return mQueue;
    }

    private static class FormRequest extends StringRequest {
        private final Map<String, String> params;

        FormRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, listener, errorListener);
            this.params = params;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }
    }

    public static Request<String> post(Context context, String url, Map<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return getQueue(context).add(new FormRequest(url, params, listener, errorListener));
    }

    /**
     * Like post, but the reply body is read as UTF-8 whatever charset the server names.
     */
    public static Request<String> utf8post(Context context, String url, Map<String, String> params,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return getQueue(context).add(new FormRequest(url, params, listener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The cache entry still comes from the reply headers, as in a plain StringRequest;
                // only the decoding of the body differs.
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    public static Request<String> jsonPost(Context context, String url, JSONObject body,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Serializes the JSON object with toString and sends its UTF-8 bytes. A null body throws
        // here, before anything is queued.
        return post(context, url, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), listener, errorListener);
    }

    /** Posts the bytes as a body of that content type. */
    public static Request<String> post(Context context, String url, final String contentType, final byte[] body,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Overriding getBodyContentType and getBody replaces StringRequest's form encoding, so
        // getParams is never consulted.
        return getQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        });
    }

    /** Sends a request of the caller's own kind on the same queue. */
    public static <T> Request<T> add(Context context, Request<T> request) {
        return getQueue(context).add(request);
    }

    public static Request<String> get(Context context, String url,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A plain GET with no body, cached under Volley's usual rules.
        return getQueue(context).add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }
}
