/*
 * Shows a login dialog that offers guest registration and several third-party sign-ins, and
 * reports the outcome through PDReflectResult. onCreateView inflates the layout, then runs
 * initView, initData and initEvent in that order. That way the buttons exist before listeners are
 * attached, and ThirdManager knows this fragment before any provider flow starts. Provider buttons
 * hand the fragment and its argument Bundle to that provider's Login, and activity results come
 * back through ThirdManager. The guest path calls the device registration request, parses the
 * returned JSON, reports success, records the account in PDDBManager and finishes the host
 * activity.
 */
package com.obvanix.pd.UI.as.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements View.OnClickListener,
		TextView.OnEditorActionListener{
	private Button btnTwitterLogin;
	private Button btnGooglePlus;
	private Button btnVtcLogin;
	private Button btnFaceBook;
	private Button btnLineLogin;
	private Button btnGuestLogin;
	private Button btnGuestConfirm;
	private Button btnGuestCancel;
	private ImageView back;
    private ImageView imageTitle;
	private boolean isOut = false;
	private boolean isNetwork = false;
	/**
	 * Holds the guest nickname, built as "Guest_" plus the server id once guest registration
	 * succeeds.
	 */
	private String mAccountStr;
    private Activity mActivity;
    /**
     * The fragment's arguments. The same object is passed to every provider Login call and is also
     * written by the guest path and the error handler, so keys added there are visible to later
     * flows.
     */
    private Bundle bundle;
    private AlertDialog dialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreateView needs it for layout lookup, the dialogs and progress HUD need
        // it as a context, and the login paths finish it.
        mActivity = activity;
    }


    // 设置布局
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载主布局
    	View ret =  inflater.inflate(
                ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main",this.mActivity), container, false);

        this.mActivity.getWindowManager().getDefaultDisplay();
        initView(ret);
        initData();
        initEvent();

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size comes from two dimension resources rather than from the display, and it
        // is reapplied on every resume.
        int screenWidth = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int screenHeight = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(screenWidth, screenHeight);
    }

    @Override
    protected void initView(View view) {
        // Only the VTC button is null-checked in initEvent, so the layout must define the other
        // five ids or initEvent throws a NullPointerException.
        btnGuestLogin =  view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnTwitterLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
        btnFaceBook =  view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnLineLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
        btnVtcLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));
    }

    @Override
    protected void initEvent() {
		btnGuestLogin.setOnClickListener(this);
        btnTwitterLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
		btnLineLogin.setOnClickListener(this);
		if(null != btnVtcLogin ){
			btnVtcLogin.setOnClickListener(this);
		}
		onHandleSystemEvent();
	}

	public void onHandleSystemEvent() {
        // Relies on getDialog() being non-null when initEvent runs from onCreateView.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acts only on the press, so one back press triggers the action once; the
                    // release is consumed without doing anything.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // When the configured app key equals this literal, back reports a failed
                        // login with an empty Bundle and closes the activity without asking;
                        // otherwise the user gets a confirm dialog.
                        if (PDAppInfoUtils.getInstance().getPDAppKey().equals("YOUR_PD_APP_KEY")) {
                            PDLog.d("东南亚启源女神点击物理回退键直接关闭登陆");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        } else {
                            new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Ends the whole process, not just the activity; the
                                        // cancel button has a null listener and only dismisses the
                                        // prompt.
                                        System.exit(0);
                                    }
                                })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();
                        }
                    }
                    // the back key is always consumed, both on press and release
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        // Registers the fragment with ThirdManager before any click can start a provider login, so
        // provider results can be routed back here.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // login by device id
		if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
			onGuestLogin();
        // login by twitter
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
			onTwitterLogin();
        // login by facebook
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
			onFbLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
			onGoogleLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
			onLineLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
			onVtcLogin();
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to ThirdManager, which received this fragment in initData and dispatches
        // the request code to the matching provider.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }

    public void onGuestLogin() {
		doGuestConfirm();
	}

	public void onFbLogin() {
		FacebookApi.getInstance().Login(this, bundle);
	}

	public void onTwitterLogin() {
		TwiiterApi.getInstance().Login(this, bundle);
	}

	public void onGoogleLogin() {
		GoogleApi.getInstance().Login(this, bundle);
	}

	private void onLineLogin() {
		LineApi.getInstance().Login(this, bundle);
	}

	private void onVtcLogin() {
		VTCApi.getInstance().Login(this, bundle);
	}

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Returning false lets the view perform its default editor action.
        return false;
    }

    //调用后返回一个主跨平台fragment
    public static PDSDKLoginFragmentSpinner newInstance(Bundle bundle) {
        PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
        fragment.setArguments(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL; only the theme comes from the resource.
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // The HUD is shown before the request starts and is hidden in both onSuccess and onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Writes into the argument Bundle, so this throws a NullPointerException if newInstance
        // was given null.
        bundle.putString("account_type", "guest_acc_type");
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
				// The HUD is hidden first, then the string form of the response data is parsed by
				// doGuestLoginSuccess.
				doGuestLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDLog.e("guest login failed " + statusCode + " " + content);
                // The error handler runs before the HUD is hidden, so its fragment switch for
                // certification happens while the HUD is still up.
                handleErrorCode(statusCode, content, res);
                PDProgressHelper.getInstance().hideHud();
            }
		});
	}

	private void handleErrorCode(int statusCode, String content, Object result) {
        switch (statusCode) {
            // These two codes only hide the HUD, which onFailed hides again right after.
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            // This code only logs, and the dialog stays open.
            case 10111106:
        		//游戏需要激活,游客账号无法激活
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:
				//用戶設備未实名制
                String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificate_flag);
				((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);

                break;
            // Other codes get no handling beyond the log line in onFailed.
            default:
                break;
        }
    }

    private void doGuestLoginSuccess(String strdata) {
        try {
            JSONObject postBody = new JSONObject(strdata);
            // This local Bundle hides the field, so the success callback carries only the keys set
            // below.
            Bundle bundle = new Bundle();
            String gid = postBody.getString("id");
            // The value is discarded, but getString throws JSONException if "recode", or any of
            // the other three keys, is missing, and that sends control to the failure branch.
            postBody.getString("recode");
            String strToken = postBody.getString("token");
            String strUserid = postBody.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            // For example, an id of "42" gives "Guest_42", used as both account_id and nickname.
            mAccountStr = "Guest"+"_"+gid;
            bundle.putString("account_id", "Guest_"+ gid);
            bundle.putString("nickname", mAccountStr);
            // Success is reported before the database write, so a database failure changes neither
            // the reported result nor the finish below.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
				if ( null != PDDBManager.getInstance()) {
				    PDDBManager.getInstance().login("Guest_" +  gid, strToken,strUserid,"ACCOUNT", "guest_acc_type");
				}
            } catch (Exception e) {

            }
            // Ends the login flow by finishing the host activity, which only happens on the
            // success path.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // A fresh Bundle whose token is "errorToken" reports the parse failure; the activity
            // is not finished, so the dialog stays available for another attempt.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }
}
