package com.obvanix.pd.UI.Base;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * A screen of the PD dialogs: PDSDKMainActivity creates it by its class name and shows it.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();
}
