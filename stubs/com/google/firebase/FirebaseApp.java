package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object (firebase-common, whose services are Google's servers): the
 * one default app, which keeps the application context the instance-id stand-in stores under.
 */
public class FirebaseApp {
    private static FirebaseApp sDefault;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Makes the default app at the first call; later calls return it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            sDefault = new FirebaseApp(context);
        }
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return context;
    }
}
