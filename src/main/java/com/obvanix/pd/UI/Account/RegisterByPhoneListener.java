package com.obvanix.pd.UI.Account;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.httpResquest.PDHttpBase;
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
    ((PDSDKMainActivity) PDSDKRegisterByPhoneFragment.access$200(this.fragment)).hideLoadingDialogFragment();
    PDSDKRegisterByPhoneFragment.access$300(this.fragment).putInt("content_type", 1006);
    PDSDKRegisterByPhoneFragment.access$300(this.fragment).putString("login_name", PDSDKRegisterByPhoneFragment.access$400(this.fragment));
    PDSDKRegisterByPhoneFragment.access$300(this.fragment).putString("login_password", PDSDKRegisterByPhoneFragment.access$500(this.fragment));
    ((PDSDKMainActivity) PDSDKRegisterByPhoneFragment.access$200(this.fragment)).changeDialogFragment("PDSDKAutoLoginFragment", PDSDKRegisterByPhoneFragment.access$300(this.fragment));
  }

  @Override
  public void onFailed(int statusCode, String content, Object result) {
    PDLog.e("RegistByPhone failed " + statusCode + " " + content);
    ((PDSDKMainActivity) PDSDKRegisterByPhoneFragment.access$200(this.fragment)).hideLoadingDialogFragment();
  }
}
