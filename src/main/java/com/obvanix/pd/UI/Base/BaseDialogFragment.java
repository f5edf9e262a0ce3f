package com.obvanix.pd.UI.Base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * A screen of the PD dialogs: PDSDKMainActivity creates it by its class name and shows it.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();

    /** The screen's view from the named layout, set up by initView, initData and initEvent. */
    protected View createView(LayoutInflater inflater, ViewGroup container, String layout) {
        // Not attached to the container; DialogFragment places the view itself.
        View view = inflater.inflate(ResourcesUtil.getLayout(layout, getActivity()), container, false);
        // The order matters: subclasses find views in initView that initData fills and initEvent
        // wires.
        initView(view);
        initData();
        initEvent();
        return view;
    }
}
