/*
 * Non-cancelable progress dialog with a watchdog. When the dialog is built, a delayed task is
 * posted on the main looper. If the dialog is still alive after TIME_OUT, that task closes it and
 * calls the listener. Destroying the fragment earlier removes the task.
 */
package com.obvanix.pd.UI.Account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

/**
 * The waiting dialog of a request. When the request has not answered after TIME_OUT, the dialog
 * closes and tells its listener.
 */
public class PDLoadingDialogFragment extends DialogFragment {
    /**
     * The value is in milliseconds, so 30000 means 30 seconds.
     */
    public static final long TIME_OUT = 30000;

    public interface TimeOutListener {
        void dismiss();
    }

    private TimeOutListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
            // The listener may be null, in which case the dialog just closes.
            if (mListener != null) {
                mListener.dismiss();
            }
        }
    };

    public static PDLoadingDialogFragment newInstance(String msg, TimeOutListener listener) {
        PDLoadingDialogFragment fragment = new PDLoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        fragment.mListener = listener;
        // Back presses do not close the dialog, so only the caller or the timeout can close it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("msg"));
        dialog.setIndeterminate(true);
        // The countdown starts when the dialog is created, not when the request starts.
        mHandler.postDelayed(mTimeOut, TIME_OUT);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the task means a dialog closed before the timeout never fires the listener
        // later.
        mHandler.removeCallbacks(mTimeOut);
    }
}
