/*
 * Shows a dialog where the user registers with an email and password. Views are bound by resource
 * name through ResourcesUtil, and every clickable view routes to onClick. A register click first
 * checks the agreement box and a re-entry flag. It then validates the input and sends the
 * registration request. On success, the entered credentials are put into the shared arguments
 * bundle and PDSDKMainActivity swaps in the auto-login fragment. The flag is cleared only by a
 * one-shot java.util.Timer, not by the request's outcome.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用邮箱注册
 */
public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private ImageView back;
    private Button regist;
    private CheckBox show;
    private CheckBox agreement;
    private EditText email;
    private EditText pwd;
    private Bundle mBundle;
    private String mStrEmail;
    private String mStrPassword;
    private Button url;

    /**
     * Set when a register attempt starts and cleared only by the task scheduled in startTimer, so
     * further register clicks are ignored for MyTimer.getTimer() milliseconds even if validation
     * fails at once.
     */
    private boolean isNetwork = false; // 防止重复点击

    /**
     * Drops view and credential references once the fragment is destroyed; after this, the click
     * handlers must not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        regist = null;
        show = null;
        agreement = null;
        email = null;
        pwd = null;
        mStrEmail = null;
        mStrPassword = null;
        url = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by name at runtime, so the three init steps must run in this
        // order: views first, then the arguments bundle, then listeners on the bound views.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
         * 按尺寸资源设置弹出框的大小
         */
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // The window size is set after super.onResume, when the dialog's window exists; both
        // values come from dimension resources, not from the layout.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        back = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreement = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement"));
        url = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_agreementUrl"));
        email = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        pwd = view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        agreement.setChecked(true);
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        regist.setOnClickListener(this);
        show.setOnClickListener(this);
        agreement.setOnClickListener(this);
        url.setOnClickListener(this);
    }

    /**
     * Callers must pass a non-null bundle, because the success path and the navigation helpers
     * write into it; style 0 is DialogFragment.STYLE_NORMAL combined with the named theme.
     */
    public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
        PDSDKRegisterByEmailFragment pdRegisterFragment = new PDSDKRegisterByEmailFragment();
        pdRegisterFragment.setArguments(bundle);
        pdRegisterFragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return pdRegisterFragment;
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on every click, so an if-chain is used rather than a switch on
        // constant ids.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
            doBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {
            // Both conditions must hold: an unchecked agreement box shows a toast and stops here,
            // and a click while the flag is still set does nothing.
            if (doCheckAgreementStatus() && !isNetwork) {
                isNetwork = true;
                startTimer();
                try {
                    doSendEmail();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            }
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            doChangePasswordShowStatus();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement")) {
            docheckAgreement();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_agreementUrl")) {
            doShowAgreement();
        }
    }

    private void doBack() {
        dismiss();
    }

    /**
     * Each call creates its own Timer thread, which cancels itself after the single run that
     * clears the re-entry flag.
     */
    public void startTimer() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };

        timer.schedule(task, MyTimer.getTimer());
    }

    private void doSendEmail() {
        mStrEmail = email.getText().toString();
        mStrPassword = pwd.getText().toString();
        // Invalid email or password returns before the progress HUD is shown, so nothing needs
        // hiding on these paths.
        if (!PDStringUtils.isTwAccount(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }

        if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        }
        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // The callbacks hide the HUD that was shown just above, on both success and failure.
        PDRegisterRequest.PDRegistByEmailAndSendEmail(mActivity, mStrEmail, mStrPassword,new PDHttpBase.OnRequestListener<HttpMoudleBase>(){

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("RegistByEmailAndSendEmail onSuccess");
                PDProgressHelper.getInstance().hideHud();
                // The next screen receives content_type 1006 together with the email and password
                // just sent, using the same arguments bundle passed to newInstance.
                mBundle.putInt("content_type", 1006);
                mBundle.putString("login_name", mStrEmail);
                mBundle.putString("login_password", mStrPassword);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDProgressHelper.getInstance().hideHud();
                PDLog.e("RegistByEmailAndSendEmail failed " + statusCode + " " + content);
            }
        });
    }

    private void dorRegisterByPhone() {
        // Both navigation helpers set content_type 1007 in the shared bundle before asking the
        // host activity to switch fragments by name.
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    private void doLoginByAccount() {
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
    }

    /**
     * A checked box shows the password in plain text, and an unchecked one masks it again.
     */
    private void doChangePasswordShowStatus() {
        if (show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void docheckAgreement() {

    }

    /**
     * Returns true only when the box is checked; otherwise it shows a toast asking the user to
     * confirm the agreement.
     */
    private boolean doCheckAgreementStatus() {
        if(this.agreement.isChecked())
            return true;
        PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_show_toast_confirm_agreement")));
        return false;
    }

    /**
     * Opens the agreement address from PDHttpContants with an ACTION_VIEW intent, leaving the
     * choice of viewer to the system.
     */
    private void doShowAgreement() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        startActivity(intent);

    }
}
