/*
 * Handles the phone registration request for the given fragment. It reads the fragment's bundle
 * and credentials directly, and hides the host's loading dialog on both outcomes.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;
import com.obvanix.utils.LogUtils.PDLog;

class RegisterByPhoneListener implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
  final PDSDKRegisterByPhoneFragment fragment;

  RegisterByPhoneListener(PDSDKRegisterByPhoneFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onStart() {}

  @Override
  public void onSuccess(int statusCode, HttpMoudleBase result) {
    PDLog.i("RegistByPhone onSuccess");
    ((PDSDKMainActivity) fragment.mActivity).hideLoadingDialogFragment();
    // After a successful registration, content_type 1006 and the phone number and password just
    // submitted are put into the fragment's arguments bundle, and the auto-login fragment is
    // swapped in with it.
    fragment.mBundle.putInt("content_type", 1006);
    fragment.mBundle.putString("login_name", fragment.mStrPhone);
    fragment.mBundle.putString("login_password", fragment.mStrPassword);
    ((PDSDKMainActivity) fragment.mActivity).changeDialogFragment("PDSDKAutoLoginFragment", fragment.mBundle);
  }

  @Override
  public void onFailed(int statusCode, String content, Object result) {
    PDLog.e("RegistByPhone failed " + statusCode + " " + content);
    ((PDSDKMainActivity) fragment.mActivity).hideLoadingDialogFragment();
  }
}
