/*
 * Shows the saved logged-in account's name, or a no-account text when none is saved, and closes on
 * the close button. The text is set once in initData, so it does not change while the dialog stays
 * open.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * The user center: the account logged in on this device, and a close button.
 */
public class PDSDKUserCenterFragment extends BaseDialogFragment {
    Activity context;
    private TextView mAccountTv;
    private View mClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, "pd_sdk_dialog_user_center");
    }

    @Override
    protected void initView(View view) {
        context = getActivity();
        mAccountTv = view.findViewById(ResourcesUtil.getId("pd_sdk_user_center_account"));
        mClose = view.findViewById(ResourcesUtil.getId("pd_sdk_user_center_close"));
    }

    @Override
    protected void initData() {
        PdAccBean account = PDDBManager.getInstance().getLoginAcc();
        // context is already set here, because createView runs initView before initData.
        mAccountTv.setText(account == null ? context.getString(ResourcesUtil.getString("pd_sdk_user_center_no_account")) : account.getmAcc());
    }

    @Override
    protected void initEvent() {
        mClose.setOnClickListener(new CloseClickListener(this));
    }
}
