/*
 * Collects a real name and an ID number in a dialog, then re-sends one of several login requests
 * with those two values attached. The integer "content_type" in the fragment arguments picks both
 * which argument keys initData copies into fields and which handle* method HandleSubmit runs, so
 * initData must run before any submit. A successful login is reported through
 * PDReflectResult.callBackLogin and recorded with PDDBManager. A failed one may report a failure
 * bundle, post a message to PDSDKMainActivity.myActivity.mHandler, or swap to an activation
 * fragment. A guest login also renders a bitmap and saves it to external storage and the media
 * store.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.network.PDHttpBase;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.pd.utils.Code;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class PDSDKCertificationFragment extends BaseDialogFragment
		implements TextView.OnEditorActionListener, View.OnClickListener {

	/**
	 * Read afresh on every submit click, so the latest text is always what gets sent.
	 */
	private EditText name_et, id_et;
	private ImageView back, close_iv;

	/**
	 * Filled from the fragment arguments in initData, or from server replies in the WeChat and
	 * guest paths, and read later by the handle* methods.
	 */
	private String mAcc, mPassword, mAccountStr, strToken, strUserid,
			strOpenId, recode, strOpenToken, mopenID, mActivation_accountid;
	private Activity mActivity;
	private Bundle mBundle;

	private boolean isNetwork = false;
	private Button submit, switchuser;
	private LinearLayout login;
	/**
	 * Copy of the "content_type" argument. HandleSubmit acts on 1000, 1001, 1002, 1010, 1011, 1014
	 * and 1015; for any other value it only shows the loading dialog.
	 */
	private int fragment_type;
	/**
	 * name and id are overwritten from the inputs on each submit; the guest success path
	 * overwrites id again with the server's "id".
	 */
	private String name, id, mToken, mUserID, mAccountType;
	/**
	 * Never reassigned, so every login request sends "0" as the ID type.
	 */
	private String id_type = "0";
	/**
	 * Replaced in initData by the "certification_flag" argument, falling back to "1" when that
	 * argument is absent.
	 */
	private String mCertification_flag = "0"; // 是否需要 实名认证
	private Bitmap image;
	/**
	 * Only consulted when content_type is 1002, where it chooses between the password login (0)
	 * and the token login (1).
	 */
	private int mlogin_type = 0; // 登陆方式  0是账号登录 1是自动登录
	private String mWay = "";
	private String mTag = "";

    /**
     * Handed to PDLogin and PDAutoLogin; its own handleMessage does nothing beyond the base class.
     */
    private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The activity is kept because later code uses it for resources and toasts, and casts it to
	 * PDSDKMainActivity, so the host must be that class.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is looked up by name through ResourcesUtil rather than through a generated R
		// constant.
		View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_certification",mActivity),
				container, false);
		// initView must run first, because initData touches close_iv and initEvent attaches
		// listeners to submit and close_iv.
		initView(ret);
		initData();
		initEvent();
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// set a dialog size
		int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	protected void initView(View view) {
		// Only these four views are bound; back, switchuser and login stay null.
		name_et = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_name_eteditText"));
		id_et = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_cid_et"));
		submit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_submit_button"));
		close_iv = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_certification_close_iv"));
	}

	/**
	 * Wires the submit button, swallows the back key and wires the close icon; both buttons end in
	 * HandleSubmit.
	 */
	@Override
	protected void initEvent() {

		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				name = name_et.getText().toString();
				id = id_et.getText().toString();
				// An empty name stops the submit with a toast, and no request is sent.
				if (TextUtils.isEmpty(name)) {
					PDPopMsg.showMsg(mActivity,
							ResourcesUtil.getString("pd_sdk_realname_certification_name_null"));
					return;
				}
				// The emptiness check runs first, so isCID never sees an empty string; an ID that
				// fails isCID gets the same toast as an empty one.
				if (TextUtils.isEmpty(id) || !PDStringUtils.isCID(id)) {
					PDPopMsg.showMsg(mActivity,
							ResourcesUtil.getString("pd_sdk_realname_certification_cid_null"));
					return;
				}
				HandleSubmit();
			}

		});

		// 屏蔽返回键
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					return true;
				}
				return false;
			}
		});

		// Sets fixed name and ID values and submits without the input checks. The icon is only
		// made visible when certification_flag is "2".
		close_iv.setOnClickListener(new View.OnClickListener() {
			//关闭实名认证
			@Override
			public void onClick(View v) {
			name = "sampleco";
				id = "0000000000";
				HandleSubmit();
			}
		});

	}

	/**
	 * Shows the loading dialog with a timeout listener that does nothing, then dispatches on
	 * fragment_type. For example, content_type 1002 with login_type 1 runs handleAutoLogin, and
	 * with login_type 0 runs handleLogin.
	 */
	private void HandleSubmit() {
		((PDSDKMainActivity) mActivity).showLoadingDialogFragment(
				(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")),
				new PDLoadingDialogFragment.TimeOutListener() {
					@Override
					public void dismiss() {
					}
				});
		switch (fragment_type) {
		case 1000:
			// 登录,此时为游客登录
			handleGestLogin();
			break;
		case 1001:
			// 登录,此时为普通登录
			handleLogin();
			break;
		case 1002:
			// 登录,此时为快速登录
			if(mlogin_type==1)
			handleAutoLogin();
			else if(mlogin_type==0)
			handleLogin();
			break;
		case 1010:
			handleWXLogin();
			break;
		case 1011:
			// 自动登录
			handleAutoLogin();
			break;
		case 1014:
			handleWeiboLogin();
			break;
		case 1015:
			handleQQLogin();
			break;

		}
	}

	/**
	 * Sends an open-platform login of type "qq" with the open ID from the arguments plus the
	 * entered ID and name. On success it issues a second request for the QQ nickname, using the
	 * open token from the arguments.
	 */
	private void handleQQLogin() {

		PDLoginRequest.PDOpenLogin(PDSDKMainActivity.myActivity, "qq",
				mopenID, id, id_type, name,
				new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, HttpMoudleBase result) {
						PDLog.i("qq open login success");
						try {
							JSONObject postBody = new JSONObject(result
									.getData().toString());
							// Copied into final locals so the nested nickname callback can capture
							// them; these shadow the fields of the same names.
							final String strToken = postBody
									.getString("token");
							final String strUserid = postBody
									.getString("userid");
							// The value is not kept, but getString throws if "open_id" is missing,
							// which sends the flow to the outer catch and reports failure.
							postBody.getString("open_id");

							PDLoginRequest.RequestQqNick(
									PDSDKMainActivity.myActivity, mopenID,
									strOpenToken,
									new PDHttpBase.OnRequestListener<JSONObject>() {

										@Override
										public void onStart() {

										}

										@Override
										public void onSuccess(int statusCode,
												JSONObject result) {
											PDLog.i("qq request nick success");
											try {
												// Both "ret" and "nickname" are read before ret is
												// tested, so a reply without a nickname fails even
												// when ret is 0.
												int ret = result.getInt("ret");
												String strNickName = result
														.getString("nickname");
												if (ret == 0) {
													Bundle bundle = new Bundle();
													bundle.putString("token",
															strToken);
													bundle.putString("userid",
															strUserid);
													bundle.putString(
															"account_id",
															strNickName);
													// account_id gets the raw nickname, while the
													// nickname in the callback and the name stored in
													// the database both carry the "qq_" prefix.
													bundle.putString(
															"nickname",
															"qq_" + strNickName);
													PDReflectResult
															.callBackLogin(
																	ResultCode.RESULT_CODE_SUCCESS,
																	bundle);
													PDDBManager
															.getInstance()
															.login("qq_"
																	+ strNickName,
																	strToken,
																	strUserid,
																	"ACCOUNT",
																	"qq_acc_type");
												} else {
													Bundle bundle = new Bundle();
													bundle.putString("token",
															"errorToken");
													PDReflectResult
															.callBackLogin(
																	ResultCode.RESULT_CODE_FAIL,
																	bundle);
												}
											} catch (Exception e) {
												PDLog.e(e);
												Bundle bundle = new Bundle();
												bundle.putString("token",
														"errorToken");
												PDReflectResult.callBackLogin(
														ResultCode.RESULT_CODE_FAIL,
														bundle);
											}
										}

										@Override
										public void onFailed(int statusCode,
												String content, Object result) {
											PDLog.e("qq request nick failed "
													+ statusCode + " " + content);
											Bundle bundle = new Bundle();
											bundle.putString("token",
													"errorToken");
											PDReflectResult.callBackLogin(
													ResultCode.RESULT_CODE_FAIL,
													bundle);
										}
									});

						} catch (Exception e) {
							PDLog.e("\u767b\u5f55\u5931\u8d25\uff0c\u89e3\u6790json\u5f02\u5e38");
							PDLog.e(e);
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(
									ResultCode.RESULT_CODE_FAIL, bundle);
						}
						// The close message is posted right after the nickname request is issued,
						// or after a parse failure, without waiting for the nickname reply.
						Message msg = new Message();
						msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
						PDSDKMainActivity.myActivity.mHandler
								.sendMessage(msg);
					}

					@Override
					public void onFailed(int statusCode, String content,
							Object result) {
						Message msg = new Message();
						Bundle data = new Bundle();
						PDLog.e("qq open login failed " + statusCode + " "
								+ content);
						String certification_flag;
						// 10112608 does nothing. 10112609 posts what=7 with the certification
						// flag, open ID and open token, unless parsing throws, in which case it
						// breaks without sending. Every other code reports failure and closes.
						switch (statusCode) {
						case 10112608:
							break;
						case 10112609:// 未实名
							msg.what = 7;
							try {
								certification_flag = BaseMethod
										.getCertificationFlag((JSONObject) result);
								data.putString("certification_flag",
										certification_flag);
								data.putString("open_id", mopenID);
								data.putString("open_token", strOpenToken);
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("\u89e3\u6790QQ\u9a8c\u8bc1json\u5f02\u5e38");
								break;
							}
							msg.setData(data);
							PDSDKMainActivity.myActivity.mHandler
									.sendMessage(msg);
							break;
						default:
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(
									ResultCode.RESULT_CODE_FAIL, bundle);
							msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
							PDSDKMainActivity.myActivity.mHandler
									.sendMessage(msg);
							break;
						}

					}

				});

	}

	/**
	 * Follows the same two-step flow as QQ with type "weibo". Here the nickname comes from
	 * "screen_name", the prefix is "weibo_", the database type is "sina_acc_type", and each
	 * nickname outcome posts its own close message.
	 */
	private void handleWeiboLogin() {

		PDLoginRequest.PDOpenLogin(mActivity, "weibo", mopenID, id, id_type,
				name, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, HttpMoudleBase result) {
						PDLog.i("weibo open login success");
						try {
							JSONObject postBody = new JSONObject(result
									.getData().toString());
							final String strToken = postBody
									.getString("token");
							final String strUserid = postBody
									.getString("userid");

							PDLoginRequest.RequestWeiboNick(
									PDSDKMainActivity.myActivity, mopenID,
									strOpenToken,
									new PDHttpBase.OnRequestListener<JSONObject>() {

										@Override
										public void onStart() {

										}

										@Override
										public void onSuccess(int statusCode,
												JSONObject result) {
											PDLog.i("weibo request nick success");
											try {
												String strNickName = result
														.getString("screen_name");
												Bundle bundle = new Bundle();
												bundle.putString("token",
														strToken);
												bundle.putString("userid",
														strUserid);
												bundle.putString("account_id",
														strNickName);
												bundle.putString("nickname",
														"weibo_" + strNickName);
												PDReflectResult.callBackLogin(
														ResultCode.RESULT_CODE_SUCCESS,
														bundle);
												PDDBManager
														.getInstance()
														.login("weibo_"
																+ strNickName,
																strToken,
																strUserid,
																"ACCOUNT",
																"sina_acc_type");

												// Unlike the QQ path, the close message goes out
												// only after the nickname reply has been handled.
												Message msg = new Message();
												msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
												PDSDKMainActivity.myActivity.mHandler
														.sendMessage(msg);
											} catch (Exception e) {
												PDLog.e(e);
												Bundle bundle = new Bundle();
												bundle.putString("token",
														"errorToken");
												PDReflectResult.callBackLogin(
														ResultCode.RESULT_CODE_FAIL,
														bundle);
												Message msg = new Message();
												msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
												PDSDKMainActivity.myActivity.mHandler
														.sendMessage(msg);
											}
										}

										@Override
										public void onFailed(int statusCode,
												String content, Object result) {
											PDLog.e("weibo request nick failed "
													+ statusCode + " " + content);
											Bundle bundle = new Bundle();
											bundle.putString("token",
													"errorToken");
											PDReflectResult.callBackLogin(
													ResultCode.RESULT_CODE_FAIL,
													bundle);
											Message msg = new Message();
											msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
											PDSDKMainActivity.myActivity.mHandler
													.sendMessage(msg);
										}
									});

						} catch (Exception e1) {
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(
									ResultCode.RESULT_CODE_FAIL, bundle);
							Message msg = new Message();
							msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
							PDSDKMainActivity.myActivity.mHandler
									.sendMessage(msg);
						}

					}

					@Override
					public void onFailed(int statusCode, String content,
							Object result) {
						((PDSDKMainActivity) mActivity)
								.hideLoadingDialogFragment();
						Message msg = new Message();
						Bundle data = new Bundle();
						String certification_flag;
						// This handler hides the loading dialog before inspecting the code.
						// 10112609 posts what=5 with the flag, the server's "open_id" and the open
						// token; any other code except 10112608 reports failure and closes.
						switch (statusCode) {
						case 10112608:
							msg = new Message();
							msg.what = 4;
							data.putString("open_id", (String)result);
							msg.setData(data);
							break;

						case 10112609:// 未实名
							msg.what = 5;
							try {
								JSONObject jsonObject = new JSONObject(result
										.toString());
								certification_flag = BaseMethod
										.getCertificationFlag((JSONObject) result);
								data.putString("certification_flag",
										certification_flag);
								data.putString("open_id", jsonObject
										.getString("open_id"));
								data.putString("open_token", strOpenToken);
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("\u89e3\u6790\u5fae\u4fe1\u9a8c\u8bc1json\u5f02\u5e38");
								break;
							}
							msg.setData(data);
							PDSDKMainActivity.myActivity.mHandler
									.sendMessage(msg);
							break;
						default:
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(
									ResultCode.RESULT_CODE_FAIL, bundle);
							msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
							PDSDKMainActivity.myActivity.mHandler
									.sendMessage(msg);
							break;
						}
					}
				});

	}

	/**
	 * Registers by device with the entered ID and name. On success it hides the loading dialog and
	 * passes the reply data to DoGuestLoginSuccess.
	 */
	private void handleGestLogin() {
		PDRegisterRequest.RegistByDevice(mActivity, id, id_type, name,
				new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, HttpMoudleBase result) {
						PDLog.i("guest login success");
						((PDSDKMainActivity) mActivity)
								.hideLoadingDialogFragment();
						DoGuestLoginSuccess(result.getData().toString());
					}

					@Override
					public void onFailed(int statusCode, String content,
							Object result) {
						PDLog.e("guest login failed " + statusCode + " "
								+ content);
						((PDSDKMainActivity) mActivity)
								.hideLoadingDialogFragment();
						// 10111107 re-issues the same registration by calling this method again,
						// now without the loading dialog, which was hidden just above. Every other
						// code only logs and leaves the form open.
						switch (statusCode) {
						case 10111107: {
							handleGestLogin();
						}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Follows the same two-step flow with type "weixin". The reply's token, userid and open_id are
	 * stored in fields rather than locals, and the nickname request uses the server's open_id
	 * instead of the one from the arguments.
	 */
	private void handleWXLogin() {
		PDLoginRequest.PDOpenLogin(mActivity, "weixin", mopenID, id, id_type,
				name, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, HttpMoudleBase result) {
						PDLog.i("weixin open login success");
						try {
							JSONObject postBody = new JSONObject(result
									.getData().toString());
							strToken = postBody.getString("token");
							strUserid = postBody.getString("userid");
							strOpenId = postBody.getString("open_id");

							PDLoginRequest.RequestWeixinNick(
									PDSDKMainActivity.myActivity, strOpenId,
									strOpenToken,
									new PDHttpBase.OnRequestListener<JSONObject>() {

										@Override
										public void onStart() {

										}

										@Override
										public void onSuccess(int statusCode,
												JSONObject result) {
											PDLog.i("weixin request nick success");
											((PDSDKMainActivity) mActivity)
													.hideLoadingDialogFragment();
											try {
												String strNickName = result
														.getString("nickname");
												Bundle bundle = new Bundle();
												bundle.putString("token",
														strToken);
												bundle.putString("userid",
														strUserid);
												bundle.putString("account_id",
														strNickName);
												// The stored name carries the "wechat_" prefix and
												// the database type is "wx_acc_type"; account_id
												// keeps the raw nickname.
												bundle.putString("nickname",
														"wechat_" + strNickName);
												PDReflectResult.callBackLogin(
														ResultCode.RESULT_CODE_SUCCESS,
														bundle);
												PDDBManager.getInstance()
														.login("wechat_"
																+ strNickName,
																strToken,
																strUserid,
																"ACCOUNT",
																"wx_acc_type");
											} catch (Exception e) {
												Bundle bundle = new Bundle();
												bundle.putString("token",
														"errorToken");
												PDReflectResult.callBackLogin(
														ResultCode.RESULT_CODE_FAIL,
														bundle);
											}
										}

										@Override
										public void onFailed(int statusCode,
												String content, Object result) {
											PDLog.e("weixin request nick failed "
													+ statusCode + " " + content);
											Bundle bundle = new Bundle();
											bundle.putString("token",
													"errorToken");
											PDReflectResult.callBackLogin(
													ResultCode.RESULT_CODE_FAIL,
													bundle);
										}
									});

						} catch (Exception e) {
							PDLog.e("\u767b\u5f55\u5931\u8d25\uff0c\u89e3\u6790json\u5f02\u5e38");
							PDLog.e(e);
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(
									ResultCode.RESULT_CODE_FAIL, bundle);
						}

						// As in the QQ path, the close message is posted once the nickname request
						// is issued, not when it returns.
						Message msg = new Message();
						msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
						PDSDKMainActivity.myActivity.mHandler
								.sendMessage(msg);
					}

					@Override
					public void onFailed(int statusCode, String content,
							Object result) {
						((PDSDKMainActivity) mActivity)
								.hideLoadingDialogFragment();
						Message msg = new Message();
						Bundle data = new Bundle();
						String certification_flag;

						// The loading dialog is already hidden here. 10112609 posts what=6 with
						// the flag, open ID and open token; codes other than 10112608 report
						// failure and close.
						switch (statusCode) {
						case 10112608:
							msg = new Message();
							msg.what = 4;
							data.putString("open_id", (String)result);
							msg.setData(data);
							break;

						case 10112609:// 微信未实名
							msg.what = 6;
							try {
								JSONObject jsonObject = new JSONObject(result
										.toString());
								certification_flag = BaseMethod
										.getCertificationFlag((JSONObject) result);
								data.putString("certification_flag",
										certification_flag);
								data.putString("open_id", jsonObject
										.getString("open_id"));
								data.putString("open_token", strOpenToken);
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("\u89e3\u6790\u5fae\u4fe1\u9a8c\u8bc1json\u5f02\u5e38");
								break;
							}
							msg.setData(data);
							PDSDKMainActivity.myActivity.mHandler
									.sendMessage(msg);
							break;
						default:
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(
									ResultCode.RESULT_CODE_FAIL, bundle);
							msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
							PDSDKMainActivity.myActivity.mHandler
									.sendMessage(msg);
							break;
						}

					}

				});

	}

	/**
	 * Resends the account-and-password login with the entered ID and name; a successful reply goes
	 * to DoLoginSuccess.
	 */
	private void handleLogin() {
		PDLoginRequest.PDLogin(handler, mActivity, mAcc, mPassword, id, id_type,
				name, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, HttpMoudleBase result) {

						PDLog.i("login success");
						DoLoginSuccess(result.getData().toString());
					}

					@Override
					public void onFailed(int statusCode, String content,
										 Object result) {
						PDLog.e("login failed  " + statusCode + " " + content);
						((PDSDKMainActivity) mActivity)
								.hideLoadingDialogFragment();
						// getArguments returns this fragment's own bundle, so this write also
						// changes its arguments. fragment_type was read earlier and is unaffected,
						// but the bundle passed on now carries 1002.
						mBundle.putInt("content_type", 1002);
						switch (statusCode) {

						// Both codes take the "accountid" from the error result and switch to
						// PDActivationFragment with the shared bundle. If parsing fails it breaks,
						// and the dialog stays showing.
						case 10112110:// 激活用的accountid
						case 10112208:// 激活用的accountid

							try {
								JSONObject jsonObject = new JSONObject(result
										.toString());
								mActivation_accountid = jsonObject.getString("accountid");
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("\u89e3\u6790\u6fc0\u6d3b\u7528\u7684accountid\u5931\u8d25");
								break;
							}
							mBundle.putString("accountid", mActivation_accountid);
							((PDSDKMainActivity) mActivity)
									.changeDialogFragment("PDActivationFragment",
											mBundle);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Maps the stored account type to a login way through BaseMethod.getAccounttype, then resends
	 * the token login with the user ID, token, entered ID and name.
	 */
	private void handleAutoLogin() {

		String type = mAccountType;
		mWay = BaseMethod.getAccounttype(type);
		PDLoginRequest.PDAutoLogin(handler, mActivity, mToken, mUserID, id, id_type,
				name, "",mWay, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

					@Override
					public void onStart() {

					}
					@Override
					public void onSuccess(int statusCode, HttpMoudleBase result) {
						PDLog.i("login success");
						DoLoginSuccess(result.getData().toString());
					}
					@Override
					public void onFailed(int statusCode, String content,
										 Object result) {
						PDLog.e("login failed  " + statusCode + " " + content);
						((PDSDKMainActivity) mActivity)
								.hideLoadingDialogFragment();
						mBundle.putInt("content_type", 1002);
						// Only 10112409 leads to the activation fragment, using the same accountid
						// extraction as handleLogin. Other codes leave this dialog open for
						// another try.
						switch (statusCode) {
						case 10112409:// 激活用的accountid
							try {
								JSONObject jsonObject = new JSONObject(result
										.toString());
								mActivation_accountid = jsonObject.getString("accountid");
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("\u89e3\u6790\u6fc0\u6d3b\u7528\u7684accountid\u5931\u8d25");
								break;
							}
							mBundle.putString("accountid", mActivation_accountid);
							mBundle.putInt("content_type", 1002);
							((PDSDKMainActivity) mActivity)
									.changeDialogFragment("PDActivationFragment",
											mBundle);
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	protected void initData() {

		// Assumes arguments are set, as newInstance does; fragment_type and mlogin_type become 0
		// when their keys are absent.
		mBundle = getArguments();
		fragment_type = mBundle
				.getInt("content_type");
		mlogin_type = mBundle
				.getInt("login_type"); //登录方式
		// Each case copies only the keys its login needs. For example, 1010, 1014 and 1015 read
		// only open_id and open_token, while 1000 reads only account_type.
		switch (fragment_type) {
		case 1000:// 游客登录
			mAccountType = mBundle.getString("account_type");
			break;
		case 1001: // 普通登录
			mAcc = mBundle.getString("login_name");
			mPassword = mBundle.getString("login_password");
			mAccountType = mBundle.getString("account_type");
			break;

		case 1002:// 快速登录
			if(mlogin_type==0)
			{
				mAcc = mBundle.getString("login_name");
				mPassword = mBundle.getString("login_password");
				mAccountType = mBundle.getString("account_type");
			}
			else if(mlogin_type==1)
			{
				mAcc = mBundle.getString("login_name");
				mUserID = mBundle.getString("userid");
				mToken = mBundle.getString("token");
				mAccountType = mBundle.getString("account_type");
			}

			break;
		case 1010:// 微信
			mopenID = mBundle.getString("open_id");
			strOpenToken = mBundle.getString("open_token");
			break;
		case 1011:// 自动登录
			mAcc = mBundle.getString("login_name");
			mUserID = mBundle.getString("userid");
			mToken = mBundle.getString("token");
			mAccountType = mBundle.getString("account_type");
			break;
		case 1014:// 微博
			mopenID = mBundle.getString("open_id");
			strOpenToken = mBundle.getString("open_token");
			break;
		case 1015:// qq
			mopenID = mBundle.getString("open_id");
			strOpenToken = mBundle.getString("open_token");
			break;

		default:
			break;
		}
		// Bundle.getString with a default returns "1" when the key is missing, so the String
		// switch never receives null. Only "2" reveals the close icon; every other value leaves it
		// as the layout defines it.
		mCertification_flag = mBundle.getString("certification_flag","1"); // 是否需要 强实名认证
		switch (mCertification_flag)
		{
			case  "2":
				close_iv.setVisibility(View.VISIBLE);
				break;
			case  "1":
				break;
			default:
				break;		
				
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns false, so an editor action is never consumed here.
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Use this factory so that initData finds non-null arguments; style 0 is
	 * DialogFragment.STYLE_NORMAL, combined with a theme looked up by name.
	 */
	public static PDSDKCertificationFragment newInstance(Bundle bundle) {
		PDSDKCertificationFragment f = new PDSDKCertificationFragment();
		f.setArguments(bundle);
		f.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return f;
	}

	/**
	 * Parses token and userid into the fields and reports success with mAcc as both account_id and
	 * nickname. It then hides the loading dialog and finishes the host activity. If parsing fails
	 * it only logs, so no callback is made and the loading dialog stays up.
	 */
	private void DoLoginSuccess(String data) {
		try {
			JSONObject postBody = new JSONObject(data);
			Bundle bundle = new Bundle();
			mToken = postBody.getString("token");
			mUserID = postBody.getString("userid");
			bundle.putString("token", mToken);
			bundle.putString("userid", mUserID);
			bundle.putString("account_id", mAcc);
			bundle.putString("nickname", mAcc);
			// Unlike the other paths, the database write comes before the success callback and
			// passes an empty string where the others pass "ACCOUNT".
			PDDBManager.getInstance().login(mAcc, mToken, mUserID, "",
					mAccountType);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
					bundle);
			((PDSDKMainActivity)mActivity).hideLoadingDialogFragment();
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("\u767b\u5f55\u5931\u8d25\uff0c\u89e3\u6790json\u5f02\u5e38");
			PDLog.e(e);
		}
	}

	/**
	 * The account name is built from the server's "id"; a reply id of "123" gives "Guest_123". The
	 * drawable bitmap is loaded before parsing, and the generated image is saved before token and
	 * userid are read.
	 */
	private void DoGuestLoginSuccess(String strdata) {
		image = ResourcesUtil.GetBitmapByName(mActivity, 
				ResourcesUtil.getDrawable("pd_sdk_save_image"));
		try {
			JSONObject postBody = new JSONObject(strdata);
			Bundle bundle = new Bundle();
			id = postBody.getString("id");
			recode = postBody.getString("recode");
			mAccountStr = "Guest_" + id;
			// 生成二维码
			if (image != null) {
				Code code = new Code();
				String appName = mActivity.getString(ResourcesUtil.getString("app_name"));
				// An empty app name falls back to a second string resource, so createBitmap always
				// gets a resource-backed label.
				if (TextUtils.isEmpty(appName)) {
					appName = mActivity.getString(ResourcesUtil.getString("pd_sdk_obvanix_game"));
				}
				Bitmap bitmap = code.createBitmap(id, image, recode, appName);
				saveImageToGallery(mActivity, bitmap);
				// The source drawable bitmap is recycled once the combined bitmap has been built
				// and saved.
				image.recycle();
			}
			final String strToken = postBody.getString("token");
			final String strUserid = postBody.getString("userid");
			bundle.putString("token", strToken);
			bundle.putString("userid", strUserid);
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
					bundle);
			PDDBManager.getInstance().login(mAccountStr, strToken, strUserid,
					"ACCOUNT", mAccountType);
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("\u767b\u5f55\u5931\u8d25\uff0c\u89e3\u6790json\u5f02\u5e38");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
					bundle);
		}
	}

	// 保存二维码
	public static void saveImageToGallery(Context context, Bitmap bmp) {

		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"Boohee");
		// mkdir creates a single directory level at the root of external storage; its result is
		// not checked.
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// The current time in milliseconds names the file, for example "12345.jpg", so repeated
		// saves do not overwrite each other.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		// The image is written as a JPEG at quality 100. An exception is only printed, and the
		// method goes on to the media-store steps with whatever file exists.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The Camera folder under DCIM is created when missing, but nothing is written to it
		// directly.
		String DCIM = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).toString();
		final String DIRECTORY = DCIM + "/Camera";

		File appDirs = new File(DIRECTORY);
		if (!appDirs.exists()) {
			appDirs.mkdir();
		}
		try {
			// insertImage copies the saved file into the media store, using the file name as the
			// title.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The scan broadcast makes the original file visible to gallery apps too.
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

}
