/*
 * Hosts the PD dialogs and keeps one loading dialog under a fixed tag. It runs mHandler on the
 * main looper, so messages posted from any thread act on the UI there. Subclasses supply initView,
 * initData and initEvent.
 */
package com.obvanix.pd.UI.Base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.obvanix.pd.UI.Account.PDLoadingDialogFragment;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.tencent.tauth.Tencent;

/**
 * The host of the PD dialogs. Its handler takes the messages the login flows send: close, and
 * the real-name check of a Weibo (5), WeChat (6) or QQ (7) login, with the data of that login.
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final String LOADING_TAG = "PDLoadingDialogFragment";

    public Tencent mTencent;

    /**
     * Messages 5 to 7 work only when this activity is a PDSDKMainActivity, since the handler casts
     * it to one.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PDSDKMainActivity.SDK_CLOSE_MSG:
                    finish();
                    break;
                case 5:
                case 6:
                case 7:
                    Bundle bundle = msg.getData();
                    // The message's own bundle is reused with content_type added: 5 gives 1014, 6
                    // gives 1010 and 7 gives 1015.
                    bundle.putInt("content_type", msg.what == 5 ? 1014 : msg.what == 6 ? 1010 : 1015);
                    ((PDSDKMainActivity) BaseActivity.this).changeDialogFragment("PDSDKCertificationFragment", bundle);
                    break;
                default:
                    break;
            }
        }
    };

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    public void showLoadingDialogFragment(String msg, PDLoadingDialogFragment.TimeOutListener listener) {
        // Any earlier loading dialog is dismissed first, as both dialogs use LOADING_TAG for
        // lookup.
        hideLoadingDialogFragment();
        PDLoadingDialogFragment.newInstance(msg, listener).show(getSupportFragmentManager(), LOADING_TAG);
    }

    public void hideLoadingDialogFragment() {
        // Nothing happens when no loading dialog is there, so callers may hide without checking
        // first.
        PDLoadingDialogFragment loading = (PDLoadingDialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
        if (loading != null) {
            loading.dismissAllowingStateLoss();
        }
    }
}
