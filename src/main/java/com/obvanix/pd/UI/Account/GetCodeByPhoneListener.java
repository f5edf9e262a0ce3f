/*
 * Request listener for sending a phone verification code that drives the fragment's timer: it
 * starts the timer when the request begins and calls its onFinish on failure.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;
import com.obvanix.utils.LogUtils.PDLog;

class GetCodeByPhoneListener implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
  final PDSDKRegisterByPhoneFragment fragment;

  GetCodeByPhoneListener(PDSDKRegisterByPhoneFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onStart() {
    fragment.mTimer.start();
  }

  @Override
  public void onSuccess(int statusCode, HttpMoudleBase result) {
    PDLog.i("GetRegistByPhoneCode onSuccess");
  }

  @Override
  public void onFailed(int statusCode, String content, Object result) {
    PDLog.e("GetRegistByPhoneCode failed " + statusCode + " " + content);
    // Calling onFinish here ends the timer's run as soon as the request fails, instead of leaving
    // it to run out.
    fragment.mTimer.onFinish();
  }
}
