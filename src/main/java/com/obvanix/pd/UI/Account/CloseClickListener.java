/*
 * Click handler that closes the screen by finishing the activity referenced from the given
 * user-center fragment's context field.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
  final PDSDKUserCenterFragment fragment;

  CloseClickListener(PDSDKUserCenterFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
	  this.fragment.context.finish();
  }
}
