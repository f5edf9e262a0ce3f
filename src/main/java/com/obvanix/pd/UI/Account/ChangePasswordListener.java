/*
 * Receives the outcome of a password-change request made from PDSDKChangePasswordFragment and
 * updates the host activity, which both outcomes cast to PDSDKMainActivity. Either outcome hides
 * the loading dialog. On success it also shows a confirmation message and switches to the
 * user-center fragment, passing it the fragment's own bundle. A failure is only logged, with its
 * status code and content.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

class ChangePasswordListener  implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
    final PDSDKChangePasswordFragment fragment;

    ChangePasswordListener(PDSDKChangePasswordFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(int statusCode, HttpMoudleBase result) {
        PDLog.i("change pass success");
        ((PDSDKMainActivity) fragment.mActivity).hideLoadingDialogFragment();
        //弹出成功信息
        PDPopMsg.showMsg(fragment.mActivity, fragment.mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_Password_success")));
        //修改成功后应该返回个人中心
        ((PDSDKMainActivity) fragment.mActivity).changeDialogFragment("PDSDKUserCenterFragment",fragment.mBundle);
    }

    @Override
    public void onFailed(int statusCode, String content, Object result) {
        PDLog.e("change pass failed  "+statusCode+" "+content);
        ((PDSDKMainActivity) fragment.mActivity).hideLoadingDialogFragment();
    }
}
