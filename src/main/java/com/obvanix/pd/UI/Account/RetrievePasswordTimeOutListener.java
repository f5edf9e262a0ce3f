/*
 * Timeout callback for the retrieve-password fragment whose dismiss method does nothing.
 */
package com.obvanix.pd.UI.Account;

class RetrievePasswordTimeOutListener implements PDLoadingDialogFragment.TimeOutListener {
  final PDSDKRetrievePasswordFragment parent;

  RetrievePasswordTimeOutListener(PDSDKRetrievePasswordFragment parent) {
    this.parent = parent;
  }

  @Override
  public void dismiss() {}
}
