/*
 * Runs the unbind of the logged-in account back to a guest account without any user input. When
 * created, it swallows the back key and, half a second later on the main thread, shows a progress
 * HUD. It then checks the current account from PDDBManager; a missing account or a guest account
 * is reported as a failure. Otherwise it sends the account's token and user id. On success it
 * parses the returned guest credentials, replaces the stored account with a guest login, writes
 * them out through SystemUtils and reports the result via PDReflectResult. Every path ends by
 * finishing the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDBindGuestRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 
 * 解绑访客账号界面
 * 
 * 
 */
public class PDSDKUnbindGuestFragment extends BaseDialogFragment implements
        View.OnClickListener {

    private Activity mActivity;
    private Bundle mBundle;
    private Timer mTimer = null;
    private AnimationDrawable mAnim;
    private static int TIME_OUT = 12;
    private String mBind_type;
    private int mT;
    private Bundle mBindGuestInfoBundle;
    private PdAccBean mPDLoginBean;
    private PdAccBean mThirdLoginInfo;
    private boolean isDismiss = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAnim = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The host activity is taken here because onAttach does not store it; later callbacks and
        // checkUserInfo depend on this field.
        mActivity = getActivity();
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_mailactivity_layout", mActivity),
                container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
    }

    @Override
    protected void initEvent() {
        // Returning true for the back key consumes it, so the dialog can only end through the
        // finish calls in the unbind flow.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true; // 拦截返回事件
                }
                return false;
			}
        	
        });
        
        Handler handler = new Handler(Looper.getMainLooper());
        // Starts the unbind 500 ms after the view is created, posted on the main looper so the HUD
        // and dialog calls run on the UI thread.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doUnbindGuest();
			}
		}, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    private void doUnbindGuest() { // 解绑
    	// The HUD is shown before the account check, so the failure branch below must hide it
    	// itself.
    	PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_unbind_guest_loading_tips")));
        if(!checkUserInfo()) {
        	// By this point checkUserInfo has already shown a toast and finished the activity;
        	// this branch also reports the failure to the caller.
        	PDReflectResult.callBackUnbindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
        	PDProgressHelper.getInstance().hideHud();
        	mActivity.finish();
        	return;
        }
    	Bundle unBindBundle = new Bundle(); // 服务端需要用到的数据
    	unBindBundle.putString("token", mPDLoginBean.getmToken());
    	unBindBundle.putString("userid", mPDLoginBean.getmUserID());
        PDBindGuestRequest.PDUnBindGuest(mActivity, unBindBundle,new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, HttpMoudleBase result) {
		    	try {
					// getString throws if any of the five keys is missing, which sends the flow to
					// the failure callback; the finally block hides the HUD and finishes either
					// way.
					JSONObject object = new JSONObject(result.getData().toString());
					String id = object.getString("id");
					String recode = object.getString("recode");
					String token = object.getString("token");
					String millsec = object.getString("millsec");
					String userid = object.getString("userid");
					// The local account is switched before the guest info is written and success
					// is reported, so the stored state already matches by the time the callback
					// fires.
					change2Guest(id, recode, token, millsec, userid);
					SystemUtils.writeGuestInfoToSd(id, recode, token, millsec, userid);
					PDReflectResult.callBackUnbindGuest(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
				} catch (Exception e) {
		    		PDLog.e("解析解绑数据返回的格式错误");
		    		e.printStackTrace();
					PDReflectResult.callBackUnbindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
				} finally {
					PDProgressHelper.getInstance().hideHud();
		    		// 结束当前Activity
		    		mActivity.finish();
				}
			}

			@Override
			public void onFailed(int statusCode, String content, Object result) {
		        PDReflectResult.callBackUnbindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
	    		PDProgressHelper.getInstance().hideHud();
	    		mActivity.finish();
			}
        });
    	
    }
    
	/**
	 * Deletes the current account, then logs in under the name "Guest_" plus the returned id (for
	 * example, id 42 gives Guest_42) with type guest_acc_type. This is the type checkUserInfo
	 * rejects, so a second unbind is refused. Exceptions are caught here, so the caller still goes
	 * on to report success.
	 */
	private void change2Guest(String id, String recode, String token, String millsec, String userid) {
		//删除当前账号，并以返回的访客账号登录
		try {
			//删除现有登陆账号
			PDDBManager.getInstance().deleteAcc(mPDLoginBean);
			String strToken = token, strUserid = userid;
			Bundle bundle = new Bundle();
			bundle.putString("token", strToken);
			bundle.putString("userid", strUserid);
			try {
			    if (PDDBManager.getInstance() != null)
			        PDDBManager.getInstance().login("Guest_" + id, strToken, strUserid, "ACCOUNT", "guest_acc_type");
			} catch (Exception e) {
			}
			mActivity.finish();
		}catch (Exception e){
			e.printStackTrace();
		}
	}	
	/**
	 * Loads the current login into mPDLoginBean for the request. The account type must be
	 * non-null, because equalsIgnoreCase is called on it.
	 */
	private boolean checkUserInfo() {
    	// 1、获取当前登录账号，为空则返回错误信息
    	mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
    	if(mPDLoginBean == null) {
    		PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_unbind_guest_bundle_error"));
    		dismissBindGuest();
    		return false;
    	}
    	// 2、访客账号不能解绑，返回错误信息
    	if(mPDLoginBean.getAccountType().equalsIgnoreCase("guest_acc_type")) {
    		PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_unbind_guest_check_error"));
    		dismissBindGuest();
    		return false;
    	}
    	
    	return true;
    }

    public static PDSDKUnbindGuestFragment newInstance(Bundle bundle) {
        PDSDKUnbindGuestFragment pdLoadingDialogFragment = new PDSDKUnbindGuestFragment();
        pdLoadingDialogFragment.setArguments(bundle);
        pdLoadingDialogFragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return pdLoadingDialogFragment;
    }

    /**
     * Inside PDSDKMainActivity only the dialog is dismissed. In any other host, which must be a
     * FragmentActivity, the back stack is popped, or the activity is finished when the stack is
     * empty.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    	if(mActivity instanceof PDSDKMainActivity) {
    		dismiss();
    	} else {
    		FragmentManager fm = ((FragmentActivity) mActivity)
    				.getSupportFragmentManager();
    		if (fm.getBackStackEntryCount() == 0) {
    			mActivity.finish();
    		} else {
    			fm.popBackStack();
    		}
    	}
    }

    /**
     * Finishes the whole host activity, not just this dialog, and does nothing if no activity has
     * been captured yet.
     */
    public void dismissBindGuest() {
    	if(mActivity != null) {
    		mActivity.finish();
    	}
    }

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
