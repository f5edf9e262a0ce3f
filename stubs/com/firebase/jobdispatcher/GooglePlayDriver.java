package com.firebase.jobdispatcher;

import android.content.Context;

/** Stand-in of JobDispatcher's driver (see FirebaseJobDispatcher): the app whose jobs it runs. */
public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
