/*
 * Posts URL-encoded form bodies over HttpURLConnection through one shared, lazily created
 * instance. Calls queue on a single worker thread, so they run in the order postRequest was
 * called. The header set is shared state: setHeaders replaces it, and each post keeps the set
 * current when it was queued. A 200 reply hands the listener (body, null); any other status or
 * exception hands it (null, error).
 */
package com.obvanix.sdk.mbi.network;

import android.content.Context;

import com.obvanix.sdk.mbi.callback.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form posts of the analytics, one at a time on a thread of their own; the listener hears the
 * body or the error on that thread.
 */
public class HttpRequest {
    private static HttpRequest instance;
    /**
     * A single worker thread means a slow or hanging post delays every post queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Parameter headers = new Parameter();

    /**
     * synchronized, so threads racing on the first call still get one instance.
     */
    public static synchronized HttpRequest getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public HttpRequest setHeaders(Parameter headers) {
        // Replaces the header set rather than merging into it; posts already queued keep the set
        // they captured.
        this.headers = headers;
        return this;
    }

    public void postRequest(final String url, final Parameter form, final ResponseListener listener) {
        // Read before queueing, so a later setHeaders does not change this request.
        final Parameter requestHeaders = headers;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    for (Map.Entry<String, String> header : requestHeaders.values.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    StringBuilder body = new StringBuilder();
                    // Fields go in insertion order; add("a","1").add("b","x y") gives "a=1&b=x+y",
                    // because URLEncoder writes a space as '+'.
                    for (Map.Entry<String, String> field : form.values.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Only 200 counts as success; a 201 or 204 is thrown here and reaches the
                    // listener as an error through the catch.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        // read returns -1 at end of stream, which ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            reply.write(buffer, 0, n);
                        }
                    }
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    listener.onResponse(reply.toString("UTF-8"), null);
                } catch (Exception e) {
                    listener.onResponse(null, e);
                }
            }
        });
    }
}
