package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Cloud Messaging's instance id (firebase-iid): the registration token that
 * Google's servers, which no machine here reaches, issue to an app install. The first call makes
 * a random token and keeps it in the app's preferences, so every later call, and the app after a
 * restart, gets the same one. Nothing is registered anywhere and no message ever arrives.
 */
public class FirebaseInstanceId {
    private final SharedPreferences store;

    private FirebaseInstanceId(Context context) {
        store = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * Never null, unlike firebase-iid, whose getToken returns null until a token is fetched.
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            String token = store.getString("token", null);
            if (token == null) {
                byte[] b = new byte[32];
                new SecureRandom().nextBytes(b);
                token = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                store.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
