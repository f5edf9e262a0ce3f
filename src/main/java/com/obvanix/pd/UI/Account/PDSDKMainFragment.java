package com.obvanix.pd.UI.Account;

import com.obvanix.pd.UI.as.Account.PDSDKLoginFragmentSpinner;

/**
 * The first-login chooser of an area that has none of its own: the smallest chooser, the one of
 * the as area (guest, Twitter, Facebook, Google, LINE, VTC).
 */
public class PDSDKMainFragment extends PDSDKLoginFragmentSpinner {
}
