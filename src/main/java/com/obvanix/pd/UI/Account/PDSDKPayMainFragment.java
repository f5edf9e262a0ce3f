package com.obvanix.pd.UI.Account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;

/**
 * The start of a payment of the item the game gave (pdpayItem): a guest is asked to bind an
 * account first; any other account pays through the pay plugin.
 */
public class PDSDKPayMainFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, "pd_mailactivity_layout");
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        PdAccBean account = PDDBManager.getInstance().getLoginAcc();
        // No logged-in account is treated like a guest. Both get the forbidden-pay screen with the
        // same item arguments.
        if (account == null || "guest_acc_type".equals(account.getAccountType())) {
            ((PDSDKMainActivity) getActivity()).changeDialogFragment("PDSDKGuestForbiddenPayFragment", getArguments());
        } else {
            PDManager.getInstance().doPay(getActivity(), getArguments());
            // The host activity closes as soon as doPay returns.
            getActivity().finish();
        }
        // This runs in both branches. On the guest branch the new screen has already been asked
        // for.
        dismissAllowingStateLoss();
    }
}
