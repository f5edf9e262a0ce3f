/*
 * Dialog that lets the user type or paste an activation code for an account and submit it. In
 * initData the arguments bundle supplies content_type and accountid. Clicking activate validates
 * the text and sends PDActivationRequest. On success, HandleAutoLogin maps content_type to a login
 * type and has the host PDSDKMainActivity show the auto-login fragment with the same bundle. The
 * canActivation flag blocks a second submission until the request returns. Back, whether the key
 * or the button, goes to a login fragment chosen by whether saved accounts exist.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDActivationRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDActivationFragment extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private Activity mActivity;
    private Bundle mBundle;
    private String mActivation_accountid;
    private String mActivation_code;

    /**
     * Set only in HandleAutoLogin from fragment_type; it keeps its previous value, initially 0,
     * for any content_type other than 1001, 1002, 1010 or 1011.
     */
    private int mLogin_type;
    private int fragment_type;

    private Button btn_paste;
    private EditText et_act_input;
    private Button btn_activation;
    private Button btn_get_key;
    private ImageView btn_back;

    /**
     * Text of the last clipboard item read by pasteToResult; it is not cleared when the clipboard
     * turns out to be empty.
     */
    private String resultString = "";
    private ClipboardManager mClipboard = null;
    /**
     * True when no activation request is pending; onClick clears it and doActivation sets it again
     * on invalid input or when the request returns.
     */
    private boolean canActivation = true;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_activation", mActivity), container, false);
        // Views are found first because initEvent attaches listeners to the buttons bound here.
        initView(ret);
        initData();
        initEvent();
        return ret;
    }

    public static PDActivationFragment newInstance(Bundle bundle) {
        PDActivationFragment sdkActivationFragment = new PDActivationFragment();
        sdkActivationFragment.setArguments(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL; the theme comes from the pd_sdk_main_dialog
        // style resource, looked up by name.
        sdkActivationFragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return sdkActivationFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized in onResume, when the dialog exists, to fixed dimensions read from
        // resources.
        int width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View mRootView) {
        btn_paste = mRootView.findViewById(ResourcesUtil.getId("pd_sdk_btn_paste"));
        et_act_input = mRootView.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));
        btn_activation = mRootView.findViewById(ResourcesUtil.getId("pd_sdk_btn_activation"));
        btn_get_key = mRootView.findViewById(ResourcesUtil.getId("pd_sdk_btn_get_key"));
        btn_back = mRootView.findViewById(ResourcesUtil.getId("pd_sdk_act_back"));
        et_act_input = mRootView.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_activation.setOnClickListener(this);
        btn_get_key.setOnClickListener(this);
        btn_paste.setOnClickListener(this);


        //点击back按钮返回login界面
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key code is handled without checking the event action and is reported
                // as consumed; any other key returns false so the dialog processes it normally.
                boolean isConsumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBackToLogin();
                    isConsumed = true;
                }
                return isConsumed;
            }
        });


    }

    /**
     * Maps content_type to a login type (1001 and 1010 give 0, 1002 and 1011 give 1), so a bundle
     * with content_type 1011 ends up with login_type 1. It then overwrites content_type with 1013
     * in the shared arguments bundle, and the auto-login fragment receives that same Bundle
     * object.
     */
    private void HandleAutoLogin() {
        switch (fragment_type) {
            case 1001:
                mLogin_type = 0;
                break;
            case 1002:
                mLogin_type = 1;
                break;
            case 1010:
                mLogin_type = 0;
                break;
            case 1011:
                mLogin_type = 1;
                break;
            default:
                break;
        }

        mBundle.putInt("login_type", mLogin_type);
        mBundle.putInt("content_type", 1013);

        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);

    }

    @Override
    protected void initData() {
        // Precondition: the fragment has a non-null arguments bundle, as newInstance sets from its
        // parameter. For any other content_type accountid is not read and mActivation_accountid
        // stays null.
        mBundle = getArguments();
        fragment_type = mBundle.getInt("content_type");
        switch (fragment_type) {
            case 1001:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1002:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1010:
                mActivation_accountid = mBundle.getString("accountid");
                break;
            case 1011:
                mActivation_accountid = mBundle.getString("accountid");
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime rather than being compile-time constants, hence an
        // if chain instead of a switch.
        int mView_id = v.getId();

        if (mView_id == ResourcesUtil.getId("pd_sdk_act_back")) { //后退到登录界面
            goBackToLogin();
        } else if (mView_id == ResourcesUtil.getId("pd_sdk_btn_paste")) {   //点击粘贴
            pasteToResult();
        } else if (mView_id == ResourcesUtil.getId("pd_sdk_btn_activation") && canActivation) {
            //激活按钮
            canActivation = false;
            // The flag is cleared before the call, so taps during a pending request fall through
            // every branch and do nothing.
            doActivation();
        }

    }

    private void doActivation() {
        // Empty and malformed input both take the error branch. For example "ab12CD34e" passes,
        // while "ab12CD34" (eight characters) or "ab12CD34e!" shows the format error.
        mActivation_code = et_act_input.getText().toString();
        if (!TextUtils.isEmpty(mActivation_code) && isActivationCode(mActivation_code)) {

            PDActivationRequest.PDActivationRequest(mActivity, mActivation_accountid, mActivation_code, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    // The flag is restored before switching fragments. dismissAllowingStateLoss
                    // avoids an exception if the response arrives after the activity has saved its
                    // state.
                    canActivation = true;
                    HandleAutoLogin();
                    PDActivationFragment.this.dismissAllowingStateLoss();
                }

                @Override
                public void onFailed(int statusCode, String content, Object result) {
                    // Only the flag is reset, so the dialog stays open with the entered code for
                    // another attempt.
                    canActivation = true;
                }
            });
        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_activation_activation_code_error")));
            PDLog.e("激活码格式错误");
            // The flag is restored here because no request was sent, so nothing else would reset
            // it.
            canActivation = true;
        }
    }

    private void goBackToLogin() {
        // An empty account list leads to PDSDKLoginFragment, otherwise to
        // PDSDKLoginFragmentSpinner; both paths first set content_type to 1013 in the shared
        // bundle.
        List<PdAccBean> list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        if (list.isEmpty()) {

            mBundle.putInt("content_type", 1013);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
        } else {

            mBundle.putInt("content_type", 1013);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);

        }
    }


    private void pasteToResult() {
        //粘贴到fragment控件上
        if (mClipboard == null) {
            // The clipboard service is fetched on the first paste and cached in mClipboard for
            // later ones.
            mClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (mClipboard != null) {
            if (!mClipboard.hasPrimaryClip()) {
                Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_Dialog_activation_paste_isempty"), Toast.LENGTH_SHORT).show();
            } else {
                ClipData clipData = mClipboard.getPrimaryClip();
                int count = clipData.getItemCount();
                // Each item overwrites resultString, so only the last item's text reaches the
                // input; a clip holding "A" then "B" fills in "B".
                for (int i = 0; i < count; ++i) {
                    ClipData.Item item = clipData.getItemAt(i);
                    CharSequence str = item.coerceToText(mActivity);
                    PDLog.i(" item :" + i + ":" + str);
                    resultString = str.toString();

                }

                et_act_input.setText(resultString);
            }

        }
    }

    /**
     * 验证字符串是否为9位包含数字和字母的字符串
     *
     * @param testStr ,需要被验证的字符串
     * @return 是9位包含数字和字母返回true, 否则为false
     */
    public static boolean isActivationCode(String testStr) {
        boolean result = true;
        // The pattern is compiled on every call. Because matches() must cover the whole string,
        // exactly nine ASCII letters or digits pass in any mix, including all letters or all
        // digits.
        Pattern activationCodePattern = Pattern.compile("^[a-zA-Z0-9]{9}");
        Matcher match = activationCodePattern.matcher(testStr);
        result = match.matches();
        return result;
    }
}
