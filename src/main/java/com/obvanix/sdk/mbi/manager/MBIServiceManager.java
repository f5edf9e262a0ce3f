package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;

import com.obvanix.sdk.mbi.callback.MBICallBack;

/**
 * Starts the analytics for the game's activity and keeps the context and the host's callback.
 */
public class MBIServiceManager {
    private static final MBIServiceManager instance = new MBIServiceManager();
    private static Context mContext;
    private MBICallBack mCallBack;

    public static MBIServiceManager getInstance() {
        return instance;
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return mContext;
    }

    public MBICallBack getMBICallBack() {
        return mCallBack;
    }

    /** Starts the analytics; name, isDebug and version are the caller's labels of the service. */
    public void init(Activity activity, String name, boolean isDebug, String version, MBICallBack callBack) {
        // Only the application context is kept, so the static field does not hold the activity
        // after it ends.
        mContext = activity.getApplicationContext();
        mCallBack = callBack;
        // mContext is set before either init runs; MBILogManager.init goes before MBIInit.init.
        MBILogManager.init();
        MBIInit.init(mContext);
    }
}
