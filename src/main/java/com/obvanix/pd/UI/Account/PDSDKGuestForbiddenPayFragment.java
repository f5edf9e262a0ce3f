/*
 * Dialog that ends a pay flow with two choices. Confirm asks PDManager to open the user center,
 * while cancel, or releasing the back key, reports RESULT_CODE_CANCEL through
 * PDReflectResult.callBackPay. Each of these exits dismisses the dialog and then finishes the host
 * activity. Layout, window size and theme are looked up from resources by name.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.PDUtils.ResourcesUtil;

public class PDSDKGuestForbiddenPayFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener{

    private TextView userName_tv;
    private Button confirm;
    private Button cancel;
    private LinearLayout login;

    private Activity mActivity;
    private Bundle mBundle;
    private String Name;
    private boolean isNetwork = false;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_forbiddenpay",mActivity), container, false);
        // Views must be bound before initEvent attaches click listeners to the confirm and cancel
        // buttons.
        initView(ret);
        initData();
        initEvent();
        return ret;
    }



    @Override
    public void onResume() {
        super.onResume();
        // The window is sized in onResume, when the dialog exists, to fixed width and height
        // resources.
        int width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View mRootView) {
        confirm = mRootView.findViewById(ResourcesUtil.getId("pd_sdk_guest_commit"));
        cancel = mRootView.findViewById(ResourcesUtil.getId("pd_sdk_guest_cancel"));
    }

    @Override
    protected void initEvent() {
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Back counts as a pay cancel once it is released: the cancel result is reported, the
        // dialog closes and the host activity finishes.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isConsumed = false;
                // Checking for ACTION_UP makes the press event return false, so the cancel path
                // runs once per back gesture rather than twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
                    PDSDKGuestForbiddenPayFragment.this.dismissAllowingStateLoss();
                    mActivity.finish();

                    isConsumed = true;
                }

                return isConsumed;
            }
        });

    }

    @Override
    protected void initData() {
        mBundle = getArguments();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by reference to the two bound buttons, so any other view
        // does nothing.
        if(v==confirm){
            // Only the user center is opened on this path; no pay result is reported before the
            // dialog and activity close.
            PDManager.getInstance().usercenter(mActivity);
            PDSDKGuestForbiddenPayFragment.this.dismissAllowingStateLoss();
            mActivity.finish();
        }
        if(v==cancel){
            // This sends the same result as releasing back, so the caller sees one cancel outcome
            // for both exits.
            PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
            PDSDKGuestForbiddenPayFragment.this.dismissAllowingStateLoss();
            mActivity.finish();
        }

    }
    /**
     * The bundle becomes the arguments that initData stores, and style 0 (STYLE_NORMAL) is used
     * with the pd_sdk_main_dialog theme.
     */
    public static PDSDKGuestForbiddenPayFragment newInstance(Bundle bundle){

        PDSDKGuestForbiddenPayFragment guestForbiddenPayFragment = new PDSDKGuestForbiddenPayFragment();
        guestForbiddenPayFragment.setArguments(bundle);
        //设置Fragemnt的样式
        guestForbiddenPayFragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return guestForbiddenPayFragment;
    }
}
