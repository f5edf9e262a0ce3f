package com.obvanix.pd.UI.Account;

class RetrievePasswordTimeOutListener implements PDLoadingDialogFragment.TimeOutListener {
  final PDSDKRetrievePasswordFragment$3 parent;

  RetrievePasswordTimeOutListener(PDSDKRetrievePasswordFragment$3 parent) {
    this.parent = parent;
  }

  @Override
  public void dismiss() {}
}
