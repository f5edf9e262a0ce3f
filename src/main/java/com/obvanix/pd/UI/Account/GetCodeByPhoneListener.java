package com.obvanix.pd.UI.Account;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.utils.LogUtils.PDLog;

class GetCodeByPhoneListener implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
  final PDSDKRegisterByPhoneFragment fragment;

  GetCodeByPhoneListener(PDSDKRegisterByPhoneFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onStart() {
    PDSDKRegisterByPhoneFragment.access$600(this.fragment).start();
  }

  @Override
  public void onSuccess(int statusCode, HttpMoudleBase result) {
    PDLog.i("GetRegistByPhoneCode onSuccess");
  }

  @Override
  public void onFailed(int statusCode, String content, Object result) {
    PDLog.e("GetRegistByPhoneCode failed " + statusCode + " " + content);
    PDSDKRegisterByPhoneFragment.access$600(this.fragment).onFinish();
  }
}
