package com.firebase.jobdispatcher;

/** Stand-in of JobDispatcher's job lifetimes (see FirebaseJobDispatcher). */
public final class Lifetime {
    public static final int FOREVER = 2;
}
