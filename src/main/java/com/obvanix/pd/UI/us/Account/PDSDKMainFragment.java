/*
 * Shows the SDK's login chooser dialog, requires two consent toggles to be ticked, and then starts
 * the chosen login: a third-party provider singleton, the email login screen, or a guest
 * registration by device. onAttach keeps the host activity, and onCreateView then runs initView,
 * initData and initEvent in that order. The argument Bundle, read in initData, is shared with
 * every provider login and is also written by the guest and error paths. A guest login sends the
 * parsed account to PDReflectResult and PDDBManager, then finishes the host activity.
 */
package com.obvanix.pd.UI.us.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.adapter.MyGridViewAdapter;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A DialogFragment built by newInstance, whose views and layout are looked up by resource name
 * through ResourcesUtil rather than through generated R ids.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements OnClickListener, OnEditorActionListener {

	/**
	 * Set only after a guest login succeeds, to "Guest_" followed by the server id.
	 */
	private String mAccountStr;
	private Activity mActivity;
	private Button btnGuestLogin;
	private Button btnGuestConfirm;
	private Button btnGuestCancel;
	private Button btnWechatLogin;
	private Button btnFacebookLogin;
	private Button btnGooglePlus;
	private Button btnEmailLogin;
	private Button btnTwitterLogin;
	private Button btnMoreLogin;
	private LinearLayout mMoreLoginLL;
	private GridView mMoreLoginGridview;
	private ImageView mMoreLoginBack_iv;
	/**
	 * The guest confirmation dialog, rebuilt on every guest click; its three button listeners
	 * dismiss whichever instance is current.
	 */
	private AlertDialog dialog;
	/**
	 * The fragment arguments, handed to every provider Login call; the guest flow adds
	 * account_type, and the certification error path adds content_type and certification_flag.
	 */
	private Bundle bundle;
	private ImageButton privacy_ib;
	private ImageButton useragreement_ib;
	private TextView privacy_tv;
	private TextView useragreement_tv;
	private String privacy_tips;
	private String privacy_hint;
	private String agreement_tips;
	private String agreement_hint;
	private boolean isOut = false;
	private boolean isNetwork = false;
	/**
	 * Replaced in initMoreGridView by ThirdManager's list, the same list the grid adapter shows,
	 * so a grid position indexes it directly.
	 */
	private ArrayList<PDMoreLoginBeans> mPDMoreLoginBeansArrayList = new ArrayList<>();
	private ImageView back;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment attaches the returned view itself.
		View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container,
				false);
		mActivity.getWindowManager().getDefaultDisplay();
		// initData must run before any click can arrive, because every login handler passes
		// bundle, which initData assigns.
		initView(ret);
		initData();
		initEvent();
		return ret;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume, so the dialog window is always sized from the two dimension
        // resources.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
    }

	@Override
	protected void initView(View view) {
		btnGuestLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
		btnWechatLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wechat"));
		btnFacebookLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
		btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
		btnEmailLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));
		btnTwitterLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_twitter"));
		btnMoreLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more_bt"));
		mMoreLoginLL = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more"));
		mMoreLoginGridview = view.findViewById(ResourcesUtil.getId("pd_sdk_moreLogin_gridview"));
		mMoreLoginBack_iv = view.findViewById(ResourcesUtil.getId("pd_more_close_iv"));

		// The two image buttons act as checkboxes; their selected state is what isUserConfirmed
		// reads.
		privacy_ib = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
		privacy_tv = (TextView) view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));
		useragreement_ib = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
		useragreement_tv = (TextView) view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));
		privacy_tips = mActivity.getString(
				mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
		privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string",
				mActivity.getPackageName()));
		agreement_tips = mActivity.getString(
				mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
		agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string",
				mActivity.getPackageName()));
		// Both consents start ticked, so logins go through until the player unticks one.
		privacy_ib.setSelected(true);
		useragreement_ib.setSelected(true);
		//初始化更多登陆方式
		initMoreGridView();
	}
	//初始化第三方登陆
	private void initMoreGridView() {
		// ThirdManager decides which extra providers appear; the click handler later maps each
		// entry's login name to a provider.
		mPDMoreLoginBeansArrayList = ThirdManager.getInstance().getMoreLoginBeansList();
		MyGridViewAdapter adapter = new MyGridViewAdapter(mActivity, mPDMoreLoginBeansArrayList);
		mMoreLoginGridview.setAdapter(adapter);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void initEvent() {
		btnGuestLogin.setOnClickListener(this);
		btnWechatLogin.setOnClickListener(this);
		btnFacebookLogin.setOnClickListener(this);
		btnGooglePlus.setOnClickListener(this);
		// Only the Twitter button is checked for null before a listener is attached.
		if(null!=btnTwitterLogin)
		btnTwitterLogin.setOnClickListener(this);
		btnEmailLogin.setOnClickListener(this);
		btnMoreLogin.setOnClickListener(this);
		// Each tap flips the selected state; nothing is saved, so the ticks reset when the view is
		// rebuilt.
		privacy_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (privacy_ib.isSelected()) {
					privacy_ib.setSelected(false);
				} else {
					privacy_ib.setSelected(true);
				}
			}
		});
		useragreement_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (useragreement_ib.isSelected()) {
					useragreement_ib.setSelected(false);
				} else {
					useragreement_ib.setSelected(true);
				}
			}
		});
		// Returning true only for ACTION_MOVE consumes drag events so the grid does not scroll,
		// while down and up still reach the grid, so item clicks still fire.
		mMoreLoginGridview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				boolean clickable = false;
				switch (e.getAction()) {
				case MotionEvent.ACTION_MOVE:
					clickable = true;
					break;
				}
				return clickable;
			}
		});

		mMoreLoginGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The login name picks the provider; a name outside the switch cases is only
				// logged, and no login starts.
				String loginType = mPDMoreLoginBeansArrayList.get(position).getLoginName();
				PDLog.d("点击了登陆方式 ：" + loginType);
				//先判断是否勾选协议
				if (!isUserConfirmed()) return;

				//点击gridview item 的时候判断 更多登陆的方式 执行不同的代码
				switch (loginType) {
					case "facebook":
						FacebookApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "google":
						GoogleApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "twitter":
						TwiiterApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "line":
						LineApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "naver":
						NaverApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "viki":
						VKApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "ins":
						InsApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					case "wechat":
						WechatApi.getInstance().Login(PDSDKMainFragment.this, bundle);
						break;
					default:
						PDLog.e("未找到的登陆类型,请查看");
						break;
				}

			}

		});

		// Closes the extra-providers panel; onMoreLogin reopens it.
		mMoreLoginBack_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
					mMoreLoginLL.setVisibility(View.GONE);
				}
			}
		});


		// The span text carries its own click listener, which opens the privacy page through
		// openweb.
		privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new OnClickListener() {

			@Override
			public void onClick(View v) {
				PDLog.d("玩家点击隐私说明");
				openweb("privacy");
			}
		}));

		// Links in text only receive taps when LinkMovementMethod is installed.
		privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

		useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new OnClickListener() {
			@Override
			public void onClick(View v) {
				PDLog.d("玩家同意说明");
				openweb("agreement");
			}
		}));

		useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
		// Installs the back-key handler on this fragment's dialog.
		onHandleSystemEvent();
	}

	/**
	 * Returns true only when both toggles are selected; otherwise it shows a toast and returns
	 * false. For example, privacy ticked and agreement unticked gives false plus the toast, and
	 * every login handler stops there.
	 */
	private boolean isUserConfirmed() {
		//若同意协议
		boolean isUserConfirmed = false;
		if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
			PDLog.d("玩家勾选了协议");
			isUserConfirmed = true;
		}else {
			Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"),Toast.LENGTH_SHORT).show();
		}
		return isUserConfirmed;
	}

	/**
	 * Debounce flag for openweb, cleared again on the main looper.
	 */
	private boolean canShowWeb = true;

	/**
	 * Opens the page for the given type, then blocks further pages for 1000 ms. Two taps 300 ms
	 * apart open one page; a tap at 1200 ms opens a second.
	 */
	private void openweb(String type) {
		if (canShowWeb) {
			UserDefinedWebviewBaseImpl baseImpl = new UserDefinedWebviewBaseImpl(mActivity,type,"");
			PDUCPaymentActivity.CreateWebView(mActivity,baseImpl);
			canShowWeb = false;
			Handler mHandler = new Handler(Looper.getMainLooper());
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					canShowWeb = true;
				}
			};
			mHandler.postDelayed(runnable, 1000L);
		}
	}

    public void onHandleSystemEvent() {
        // For the back key, returning true for both down and up keeps the login dialog from
        // closing; the prompt is built only on ACTION_DOWN, so one press gives one prompt. Other
        // keys return false and are handled normally.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						new AlertDialog.Builder(mActivity)
								.setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
								.setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// Confirming ends the whole process, not just this dialog;
										// the cancel button has a null listener and only closes
										// the prompt.
										System.exit(0);
									}
								})
								.setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
								.show();
					}
					return true;
                }
                return false;
            }
        });
    }

	@Override
	protected void initData() {
		// The arguments become the shared bundle; ThirdManager gets this fragment so provider
		// flows can report back through it.
		bundle = getArguments();
		ThirdManager.getInstance().initThirdOnFragment(this);
	}

	@Override
	public void onClick(View v) {
		// Each id is resolved by name and compared in turn; a view whose id matches none of these
		// is ignored.
		if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
			onGuestLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_wechat")) {
			onWechatLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
			onFbLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
			onGoogleLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")) {
			onEmailLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_more_bt")) {
			onMoreLogin();
		} else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_twitter")) {
			onTwitterLogin();
		}
	}

	private void onTwitterLogin() {
		if (!isUserConfirmed()) return;

		TwiiterApi.getInstance().Login(this, bundle);
	}

	private void onMoreLogin() {
		//先判断是否勾选协议
		if (!isUserConfirmed()) return;

		// Toggles the extra-providers panel, still behind the consent check.
		if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
			mMoreLoginLL.setVisibility(View.GONE);
		} else {
			mMoreLoginLL.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Provider sign-in screens return here; the result is forwarded to ThirdManager so it can
		// finish the login that was started.
		ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
	}

	// Guest login
	public void onGuestLogin() {
		//先判断是否勾选协议
		if (!isUserConfirmed()) return;

		// Inflated without a parent, since the layout goes into the dialog window below.
		View guest = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
		dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
		btnGuestConfirm = guest.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
		btnGuestCancel = guest.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
		back = (ImageView) guest.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
		btnGuestConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The registration request runs asynchronously, so the dialog closes straight away
				// while the progress HUD stays up until the request reports back.
				doGuestConfirm();
				dialog.dismiss();
			}
		});

		btnGuestCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		// Taps outside do not close it; only confirm, cancel or back do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Size and content are set after show(), once the dialog window exists, so they replace
		// that window's default size and content.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
		params.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(guest);
	}

	// Facebook login
	public void onFbLogin() {
		//先判断是否勾选协议
		if (!isUserConfirmed()) return;

		FacebookApi.getInstance().Login(this, bundle);
	}

	// Wechat login
	public void onWechatLogin() {
		//先判断是否勾选协议
		if (!isUserConfirmed()) return;

		WechatApi.getInstance().Login(this, bundle);
	}

	// Google login
	public void onGoogleLogin() {
		//先判断是否勾选协议
		if (!isUserConfirmed()) return;

		GoogleApi.getInstance().Login(this, bundle);
	}

	// Email login
	private void onEmailLogin() {
		//先判断是否勾选协议
		if (!isUserConfirmed()) return;

		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Use this factory so the Bundle is kept as the fragment arguments, where initData reads it,
	 * and the dialog style is set before creation.
	 */
	public static PDSDKMainFragment newInstance(Bundle bundle) {
		PDSDKMainFragment dialogFragment = new PDSDKMainFragment();
		dialogFragment.setArguments(bundle);
		dialogFragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return dialogFragment;
	}


	private void doGuestConfirm() {
		PDLog.i("Start regist by guest");

		// The HUD shown here is hidden in both onSuccess and onFailed.
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
		// Written into the shared bundle, so later provider logins from this fragment also see
		// account_type.
		bundle.putString("account_type", "guest_acc_type");

		PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, HttpMoudleBase result) {
				PDLog.i("guest login success");

				PDProgressHelper.getInstance().hideHud();

				// The response data is passed on as JSON text and parsed in doGuestLoginSuccess.
				doGuestLoginSuccess(result.getData().toString());
			}

			@Override
			public void onFailed(int statusCode, String content, Object res) {
				PDLog.e("guest login failed " + statusCode + " " + content);
				// Error routing runs before the HUD is hidden, so for code 10111107 the
				// certification fragment is requested while the HUD is still up.
				handleErrorCode(statusCode, content, res);

				PDProgressHelper.getInstance().hideHud();
			}
		});
	}


	/**
	 * Only four status codes are handled. 10111104 and 10111105 hide the HUD, 10111106 is only
	 * logged, and 10111107 opens certification; any other code does nothing more here.
	 */
	private void handleErrorCode(int statusCode, String content, Object result) {

		switch (statusCode) {
		case 10111104:
			PDProgressHelper.getInstance().hideHud();
			break;

		case 10111105:
			PDProgressHelper.getInstance().hideHud();
			break;

		case 10111106:
			PDLog.e("游戏需要激活,游客账号无法激活");
			break;

		case 10111107:
			// Here result must be a JSONObject; the flag read from it goes to the certification
			// fragment along with content_type 1000.
			String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) result);

			bundle.putInt("content_type", 1000);
			bundle.putString("certification_flag", certificate_flag);
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * Any missing key makes getString throw, which leads to the failure callback; the key recode
	 * must be present even though its value is ignored. With id "42", account_id and nickname both
	 * become "Guest_42".
	 */
	private void doGuestLoginSuccess(String strdata) {
		try {
			JSONObject postBody = new JSONObject(strdata);
			// A new local Bundle for the login callback; the shared field bundle is left
			// unchanged.
			Bundle bundle = new Bundle();

			String gid = postBody.getString("id");
			postBody.getString("recode");
			String strToken = postBody.getString("token");
			String strUserid = postBody.getString("userid");

			bundle.putString("token", strToken);
			bundle.putString("userid", strUserid);

			mAccountStr = "Guest_" + gid;

			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);

			// Success is reported before the account is stored locally; any exception from the
			// database step is dropped, so the activity still finishes.
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
			try {
				if (null != PDDBManager.getInstance())
					PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid, "ACCOUNT", "guest_acc_type");
			} catch (Exception e) {
			}
			mActivity.finish();

		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}
}
