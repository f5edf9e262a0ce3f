/*
 * Runs an account login dialog. onAttach stores the host activity, and onCreateView then binds the
 * views, pre-fills them from the argument bundle according to its "content_type" and wires the
 * click handlers. A login tap validates the input, sends the request and, on success, hands the
 * token and user id to PDManager and the login callback, records the account in PDDBManager and
 * finishes the host activity. Some failure codes instead move to activation or certification
 * screens. All screen changes go through PDSDKMainActivity.changeDialogFragment with the shared
 * mBundle, which this class changes before each move.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLoginFragment extends BaseDialogFragment implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private ImageView btnImageBack;
	private EditText edtUserName;
	private EditText edtPassword;
	private CheckBox ckbtnShowPwd;
	private Button btnRegist;
	private Button btnLogin;
	private Button btnForgetPwd;// 忘记密码
	private Button btnLookAcconut;// 查找账户
	private Button submit;
	private Button switcher;
	private AlertDialog cercification_dialog;// 实名制提示框
	private EditText id_et;
	private EditText name_et;
	/**
	 * Sent unchanged with every login request; nothing in this class assigns them after
	 * declaration.
	 */
	private String id = "";
	private String idtype = "0";
	private String name = "";

	/**
	 * The arguments bundle. It is read in initData, changed before each screen change and passed
	 * on as is, so keys written here reach the next fragment.
	 */
	private Bundle mBundle;
	/**
	 * Set in onAttach, which runs before onCreateView, and cast to PDSDKMainActivity for every
	 * screen change, so the host must be that type.
	 */
	private Activity mActivity;

	private String type; // type=acc_acc_type是账号登录

	/**
	 * Filled either from the bundle in initData or from the inputs in checkET, then read by
	 * doLogin and the success and failure handlers.
	 */
	String mAccountStr;
	private String mPasswordStr;

	/**
	 * Drops the view and string references once the fragment is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();

		btnImageBack = null;
		edtUserName = null;
		edtPassword = null;
		ckbtnShowPwd = null;
		btnRegist = null;
		btnLogin = null;
		btnForgetPwd = null;
		btnLookAcconut = null;
		mAccountStr = null;
		type = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData writes into the bound edit texts and
		// may hide the back button.
		View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity),
				container, false);
		initView(view);
		initData();
		initEvent();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the dialog window to the two dimension resources each time the fragment resumes.
		int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	protected void initView(View view) {
		btnImageBack = view.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
		edtUserName = view.findViewById(ResourcesUtil.getId("pd_sdk_username"));
		edtPassword = view.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
		ckbtnShowPwd = view.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
		btnRegist = view.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
		btnLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
		btnForgetPwd = view.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
		btnLookAcconut = view.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));
	}

	@Override
	protected void initEvent() {
		btnImageBack.setOnClickListener(this);
		ckbtnShowPwd.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		btnLookAcconut.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		mBundle = getArguments();
		// Chooses what to pre-fill from the caller's "content_type". Cases that only clear
		// "login_name" leave mAccountStr and mPasswordStr null.
		switch (mBundle.getInt("content_type")) {
		case 1000:
			mBundle.putString("login_name", "");
			break;
		case 1002:
            String account_type = mBundle.getString("account_type");
            // The three account types take the same step, so only these values fill the name. Any
            // other value leaves it empty.
            if (account_type.equals("acc_acc_type")) {
				mAccountStr = mBundle.getString("login_name");
            } else if (account_type.equals("gp_acc_type")){
				mAccountStr = mBundle.getString("login_name");
            }else if (account_type.equals("fb_acc_type")){
				mAccountStr = mBundle.getString("login_name");
			}
			break;
		case 1003:
            mBundle.putString("login_name", "");
            break;
		case 1007:
			mAccountStr = mBundle.getString("login_name");
			mPasswordStr = mBundle.getString("login_password");
			break;
		case 1009:
			mAccountStr = mBundle.getString("login_name");
			break;
		case 1011:
			mBundle.putString("login_name", "");
			break;
		case 1013:
			// Hides the back button, so this mode cannot be dismissed from the header.
			btnImageBack.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// A null string here leaves the field empty, which covers every case that set nothing.
		edtUserName.setText(mAccountStr);
		edtPassword.setText(mPasswordStr);
	}

	/**
	 * The keyboard's next action moves focus to the password field, and its go action validates
	 * the input and logs in. Returning true consumes every editor action.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			edtPassword.requestFocus();
			break;
		case EditorInfo.IME_ACTION_GO:
			type = "acc_acc_type";
			if (checkET()) {
				try {
					doLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each check compares against one view id, so at most one branch acts per click.
		if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
			type = "acc_acc_type";
			if (checkET()) {
				// Drops repeat taps while a request is in flight. The flag is cleared only by the
				// timer, not by the response.
				if (!isNetwork) {
					isNetwork = true;
					startTimer();
					try {
						doLogin();
					} catch (Exception e) {
						PDLog.e("网络请求异常");
					}
				}
			}
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
			doRegist();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
			doForgetPassword();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
			doTemporaryLogin();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
			doChangeShowPassword();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")){
			doSwitchUser();
		}
	}
	
	
	private void doSwitchUser() {
		// With no stored accounts from PDDBManager, moves to PDSDKMainFragment. Otherwise it opens
		// the spinner login that lists them.
		List<PdAccBean> list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
		if(list.size() == 0){
			((PDSDKMainActivity) mActivity).changeDialogFragment(
					"PDSDKMainFragment", mBundle);			
		}else{
			((PDSDKMainActivity) mActivity).changeDialogFragment(
					"PDSDKLoginFragmentSpinner", mBundle);	
		}
		
	}

	/**
	 * Set on an accepted login tap and reset by the startTimer task.
	 */
	private boolean isNetwork = false;

	/**
	 * @描述: 启动定时器，到时后重置isNetwork，防止重复点击登录
	 */
	public void startTimer() {
		// A new Timer is created on each accepted login tap; its one task ends its thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				isNetwork = false;
				timer.cancel();
			}
		};
		// The delay from MyTimer.getTimer() is in milliseconds, and after it a new login tap is
		// accepted.
		timer.schedule(task, MyTimer.getTimer());
	}

	private boolean checkET() {
		boolean flag = false;
		mAccountStr = edtUserName.getText().toString().toLowerCase().trim();


        mPasswordStr = edtPassword.getText().toString();

		// Checks run in order: empty account, then password format, then connectivity. The first
		// failure shows its message and returns false.
		if (TextUtils.isEmpty(mAccountStr)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
        } else if (!PDStringUtils.isPassword(mPasswordStr)) {
			PDLog.e("密码格式错误");
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
		} else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_connect_net"));
		} else {
			flag = true;
		}
		return flag;
	}

	public static PDSDKLoginFragment newInstance(Bundle bundle) {
		PDSDKLoginFragment fragment = new PDSDKLoginFragment();
		fragment.setArguments(bundle);
		// Attaches the bundle that initData reads and applies the SDK dialog style resource.
		fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	/**
	 * @desc: 显示明文或密文
	 */
	private void doChangeShowPassword() {
		if (ckbtnShowPwd.isChecked()) {
			edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * 网络请求：账号登录
	 */
	private void doLogin() {
		// The progress HUD shown here is hidden in both onSuccess and onFailed.
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
		PDLoginRequest.PDLogin(null, mActivity, mAccountStr, mPasswordStr, id, idtype, name,
        new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, HttpMoudleBase result) {
				PDLog.i("btnLogin success");
				PDProgressHelper.getInstance().hideHud();
				// The response data is passed on as a JSON string for DoLoginSuccess to parse.
				DoLoginSuccess(result.getData().toString());
			}

			@Override
			public void onFailed(int statusCode, String content, Object result) {
				PDLog.e("btnLogin failed  " + statusCode + " " + content);
				PDProgressHelper.getInstance().hideHud();
				// Status codes not listed here only hide the HUD and log, so the dialog stays
				// open.
				switch (statusCode) {
					// This code has no break and shares the next case's path to the activation
					// screen.
					case 10112110:
						// 需要激活
					case 10112208:
						// 提交从接口返回的id
						String Activation_accountid = "";
						try {
							Activation_accountid = new JSONObject(result.toString())
									.getString("accountid");
						} catch (Exception e) {
							e.printStackTrace();
							PDLog.e("解析激活用的accountid失败");
							// Leaves the switch when the "accountid" cannot be read, so no screen
							// change happens.
							break;
						}
						// 存储数据
						mBundle.putString("accountid", Activation_accountid);
						// 跳转界面到激活界面
						mBundle.putInt("content_type", 1001);
						mBundle.putString("login_password", mPasswordStr);
						mBundle.putString("login_name", mAccountStr);
						((PDSDKMainActivity) mActivity)
						.changeDialogFragment("PDActivationFragment",
								mBundle);
						break;
					case 10112111:
						// 需要实名制
						mBundle.putInt("content_type", 1001);
						mBundle.putString("login_password", mPasswordStr);
						mBundle.putString("login_name", mAccountStr);
						mBundle.putString("account_type", "acc_acc_type");
						// Both certification cases also store "content_type", the credentials and
						// the account type before moving to PDSDKCertificationFragment.
						String certification_flag=BaseMethod.getCertificationFlag((JSONObject) result);
						mBundle.putString("certification_flag", certification_flag);
						// 跳转界面到实名制界面
						((PDSDKMainActivity) mActivity).changeDialogFragment(
								"PDSDKCertificationFragment", mBundle);
	
						break;
					case 10112209:
						// 跳转界面到实名制界面
						mBundle.putInt("content_type", 1001);
						mBundle.putString("login_password", mPasswordStr);
						mBundle.putString("login_name", mAccountStr);
						mBundle.putString("account_type", "acc_acc_type");
						certification_flag = BaseMethod.getCertificationFlag((JSONObject) result);
						mBundle.putString("certification_flag", certification_flag);
						((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment",
								mBundle);
						break;
				}
			}
		});
	}

	/**
	 * 登录成功时做的操作
	 */
	private void DoLoginSuccess(String strdata) {
		try {
			// Both "token" and "userid" are required. A missing key throws, which leads to the
			// failure callback below.
			JSONObject postBody = new JSONObject(strdata);
			Bundle bundle = new Bundle();
            String strToken = postBody.getString("token");
            String strUserid = postBody.getString("userid");
			bundle.putString("token", strToken);
			bundle.putString("userid", strUserid);
			// The typed account string is used both as the account id and as the nickname.
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);
            // 保存登录信息到SDK里
            PDManager.getInstance().setmLoginBundle(bundle);
            // 回调方法的调用
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
                    bundle);

			// The stored account type is picked in order: custom format first, then email, else
			// plain account. Database errors are swallowed, so the activity still finishes.
			if (PDStringUtils.isCustom(mAccountStr)) {
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "cu_acc_type");
					}
				} catch (Exception e) {
					
				}
			} else if (PDStringUtils.isEmail(mAccountStr)) {
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "em_acc_type");	
					}
				} catch (Exception e) {
					
				}
			} else {
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "acc_acc_type");	
					}
				} catch (Exception e) {
					
				}
			}
			// 关闭当前底层的activity
			mActivity.finish();

		} catch (Exception e) {
            // Any parse error reports failure to the login callback with the token "errorToken" in
            // place of real data.
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
                    bundle);
		}
	}

	/**
	 * 
	 * @desc: 注册
	 */
	private void doRegist() {
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment",
				mBundle);
	}

	/**
	 * 
	 * @desc: 查找临时账户
	 */
	private void doTemporaryLogin() {
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount",
				mBundle);
	}

	/**
	 * 
	 * @desc: 忘记密码
	 */
	private void doForgetPassword() {
		// Stores the current input, normalized as in checkET, so the password retrieval screen
		// opens with the name pre-filled.
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString()
                .toLowerCase().trim());
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment",
				mBundle);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only delegates to the base class. This fragment handles no activity results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
