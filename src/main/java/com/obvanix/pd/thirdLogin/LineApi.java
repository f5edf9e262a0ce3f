/*
 * Runs the login, guest-binding and fast-login flows for the "line" third-party provider. Each
 * public method shows a HUD and starts ThirdManager.lineOnLogin. The provider result then goes
 * either to PDLoginRequest.PDOpenLogin with type "line" or to PDBindGuestRequest.PDBindGuest.
 * Outcomes are reported through PDReflectResult, and successful sessions are stored through
 * PDDBManager.login under the "li_acc_type" tag. Account names are "L_" followed by the provider
 * open name, with no fallback.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.httpResquest.PDBindGuestRequest;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.CallBack.OnLoginCheckCallback;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class LineApi implements ThirdApiInterface {

	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	private static final LineApi ourInstance = new LineApi();

	public static LineApi getInstance() {
		return ourInstance;
	}

	private LineApi() {
	}

	@Override
	public void Login(final DialogFragment dialogFragment, final Bundle bundle) {
		// Read once before the asynchronous work; the fragment must be attached here, because
		// getText on the line after next is called on this activity.
		final Activity mActivity = dialogFragment.getActivity();
		new PDThirdUserInfo();
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));
		ThirdManager.getInstance().lineOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
			@Override
			public void onSuccess(int type, PDThirdUserInfo userInfo) {
				doLineLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
					@Override
					public void onSuccess() {
						mActivity.finish();
					}

					// Left empty because doLineLoginCheck has already hidden the HUD and reported
					// failure, so the activity stays open for another attempt.
					@Override
					public void onFailed() {
					}
				});
			}

			@Override
			public void onFailed(int type, PDThirdUserInfo userInfo) {
				// A provider failure and a cancel both report RESULT_CODE_FAIL with an empty
				// Bundle and hide the HUD, without finishing the activity.
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
				PDProgressHelper.getInstance().hideHud();
			}

			@Override
			public void onCancel(int type, PDThirdUserInfo userInfo) {
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
				PDProgressHelper.getInstance().hideHud();
			}
		});

	}

	/**
	 * Exchanges the provider token for a server session under type "line". It hides the HUD first,
	 * then reports to the host and signals exactly one of onSuccess or onFailed on the given
	 * callback.
	 */
	private void doLineLoginCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {
		PDLoginRequest.PDOpenLogin(mActivity, "line", userInfo.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, HttpMoudleBase result) {
				PDProgressHelper.getInstance().hideHud();
				String strToken;
				String strUserid;
				String mAccountStr;
				try {
					// A null payload, a non-JSON body, or a missing "token" or "userid" string
					// throws into the catch below, which reports a failed login.
					JSONObject postBody = new JSONObject(result.getData().toString());
					strToken = postBody.getString("token");
					strUserid = postBody.getString("userid");
					Bundle bundle = new Bundle();
					bundle.putString("token", strToken);
					bundle.putString("userid", strUserid);
					//使用 UserName
					mAccountStr = "L_" + userInfo.getOpenName();
					// The account name has no fallback: open name "kay" gives "L_kay", and a null
					// open name gives "L_null" through Java string concatenation.
					bundle.putString("account_id", mAccountStr);
					bundle.putString("nickname", mAccountStr);
					PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
				} catch (Exception e) {
					e.printStackTrace();
					PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
					onLoginCheckCallback.onFailed();
					// Returning here skips both the local store and onSuccess.
					return;
				}

				// Store errors are swallowed, so onSuccess runs after the host has already
				// received the success result.
				try {
					if (PDDBManager.getInstance() != null) {
						PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "li_acc_type");
					}
				} catch (Exception e) {
				}
				onLoginCheckCallback.onSuccess();
			}

			@Override
			public void onFailed(int statusCode, String content, Object res) {
				PDProgressHelper.getInstance().hideHud();
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
				onLoginCheckCallback.onFailed();
			}
		});
	}


	/**
	 * Links the provider identity to the currently logged-in account, which is read before the
	 * provider step begins.
	 */
	@Override
	public void Bind(final DialogFragment dialogFragment, final Bundle bundle) {
		final Activity mActivity = dialogFragment.getActivity();
		final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));
		ThirdManager.getInstance().lineOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
			@Override
			public void onSuccess(int type, PDThirdUserInfo userInfo) {
				doLineBindCheck(mActivity, userInfo, pdAccBean);
			}

			@Override
			public void onFailed(int type, PDThirdUserInfo userInfo) {
				// In the bind flow, each provider failure or cancel reports a bind failure and
				// finishes the activity.
				PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
				PDProgressHelper.getInstance().hideHud();
				mActivity.finish();
			}

			@Override
			public void onCancel(int type, PDThirdUserInfo userInfo) {
				PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
				PDProgressHelper.getInstance().hideHud();
				mActivity.finish();
			}
		});

	}

	/**
	 * The outer try covers building the request and dispatching it; a null logged-in account
	 * throws at getmToken and goes to the catch, which hides the HUD, reports failure and finishes
	 * the activity.
	 */
	private void doLineBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
		try {
			Bundle mBindGuestInfoBundle = new Bundle();
			// The provider token and open id are joined with a comma: token "t1" and open id "u9"
			// give "t1,u9".
			String openID = userInfo.getToken() + "," + userInfo.getOpenId();
			mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
			mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
			mBindGuestInfoBundle.putString("openname", "line");
			mBindGuestInfoBundle.putString("openID", openID);

			PDBindGuestRequest.PDBindGuest(mActivity, mBindGuestInfoBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, HttpMoudleBase result) {
					PDProgressHelper.getInstance().hideHud();
					try {
						//移除游客账号
						PDDBManager.getInstance().deleteAcc(mPDLoginBean);
						// The response body is not read; the host receives the guest session's own
						// token and userid.
						String strToken = mPDLoginBean.getmToken();
						String strUserid = mPDLoginBean.getmUserID();
						Bundle bundle = new Bundle();
						bundle.putString("token", strToken);
						bundle.putString("userid", strUserid);
						PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);

						try {
							if (PDDBManager.getInstance() != null) {
								// Rebuilds the account name with the same "L_" rule as
								// doLineLoginCheck; swallowing errors here lets finish still run.
								PDDBManager.getInstance().login("L_" + userInfo.getOpenName(), strToken, strUserid, "ACCOUNT","li_acc_type");
							}
						} catch (Exception e) {
						}

						mActivity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(int statusCode, String content, Object res) {
					PDProgressHelper.getInstance().hideHud();
					PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
					mActivity.finish();
				}
			});
		} catch (Exception e) {
			PDProgressHelper.getInstance().hideHud();
			e.printStackTrace();
			PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
			mActivity.finish();
		}
	}

	/**
	 * Follows the same path as Login, but every outcome handled below finishes the activity, and a
	 * provider failure or cancel also shows the "pd_sdk_error_login_fail" message.
	 */
	@Override
	public void FastLogin(final DialogFragment dialogFragment, final Bundle bundle) {
		final Activity mActivity = dialogFragment.getActivity();
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));
		ThirdManager.getInstance().lineOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
			@Override
			public void onSuccess(int type, PDThirdUserInfo userInfo) {
				doLineLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
					@Override
					public void onSuccess() {
						mActivity.finish();
					}

					@Override
					public void onFailed() {
						// Unlike Login, a failed server check closes the activity; the fail result
						// has already been reported.
						mActivity.finish();
					}
				});
			}

			@Override
			public void onFailed(int type, PDThirdUserInfo userInfo) {
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
				PDProgressHelper.getInstance().hideHud();
				// The message is shown before finish, while the activity can still serve as its
				// context.
				PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
				mActivity.finish();
			}

			@Override
			public void onCancel(int type, PDThirdUserInfo userInfo) {
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
				PDProgressHelper.getInstance().hideHud();
				PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
				mActivity.finish();
			}
		});
	}




}
