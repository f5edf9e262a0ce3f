package com.obvanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.PDManager;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.network.PDHttpBase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import server.PDServer;
import signin.ProviderSignIn;

/**
 * Shared start of every test: the server replacement on the configured port, PDManager read from
 * common.properties, and a wait that runs the main looper until a request has answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PDTestBase {
    protected Application app;
    protected PDServer server;
    /** The results the PD screens handed on, in order. */
    protected final List<Result> results = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // pd_base_url must name a port, because Uri.getPort returns -1 when there is none.
        server = PDServer.start(Uri.parse(PropertiesUtil.getCommPro(app, "pd_base_url")).getPort());
        PDManager.getInstance().init(app);
        // Results are kept in arrival order for nextResult. The receiver is set again for each
        // test, since results belongs to the instance.
        PDReflectResult.setReceiver((job, code, data) -> results.add(new Result(job, code, data)));
    }

    /** A job of the test, run while common.properties has another value (null: none) for a key. */
    protected interface Job {
        void run() throws Exception;
    }

    @SuppressWarnings("unchecked")
    protected static void withConfig(String key, String value, Job job) throws Exception {
        // Reflection on PropertiesUtil's static map "loaded", keyed by file name, whose entries
        // are swapped in place.
        Field field = PropertiesUtil.class.getDeclaredField("loaded");
        field.setAccessible(true);
        Map<String, Properties> loaded = (Map<String, Properties>) field.get(null);
        Properties shipped = loaded.get("common.properties");
        // Works on a copy, so the shipped Properties are never changed and can be put back as is.
        Properties changed = new Properties();
        changed.putAll(shipped);
        if (value == null) {
            changed.remove(key);
        } else {
            changed.setProperty(key, value);
        }
        loaded.put("common.properties", changed);
        try {
            job.run();
        } finally {
            // finally restores the shipped contents even when the job throws, so later tests see
            // the original config.
            loaded.put("common.properties", shipped);
        }
    }

    /** The provider's sign-in screen (the stand-in) answers the request that host started. */
    protected static void answerSignIn(Activity host) {
        // Takes the next activity host started for result. If there is none, the access to
        // started.intent below throws.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(ProviderSignIn.class, started.intent).create().get();
        shadowOf(host).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /** Waits for the next result that the PD screens hand on. */
    protected Result nextResult() throws InterruptedException {
        await(() -> !results.isEmpty());
        // Results are consumed oldest first.
        return results.remove(0);
    }

    public static class Result {
        public final String job;
        public final int code;
        public final Bundle data;

        Result(String job, int code, Bundle data) {
            this.job = job;
            this.code = code;
            this.data = data;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each round drains the main looper, where Volley delivers replies, then sleeps 5 ms so
        // the network threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A timeout fails the test instead of returning false.
        assertTrue("timed out", condition.getAsBoolean());
        return true;
    }

    /** A request listener that keeps its answer. */
    public static class Answer<T> implements PDHttpBase.OnRequestListener<T> {
        public Integer code;
        public T value;
        public Object failure;
        public boolean success;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int code, T t) {
            this.code = code;
            value = t;
            success = true;
        }

        @Override
        public void onFailed(int code, String msg, Object obj) {
            this.code = code;
            failure = obj;
        }

        /** Waits for the answer and returns this. */
        public Answer<T> get() throws InterruptedException {
            // Both onSuccess and onFailed set code, so this waits for either one. Read success to
            // tell them apart.
            await(() -> code != null);
            return this;
        }
    }
}
