package com.obvanix.sdk.plugin.vtc.Impl;

import com.obvanix.sdk.plugin.SignInLoginAccessImpl;

/**
 * VTC login plugin, over the sign-in stand-in (the VTC SDK is not served here).
 */
public class LoginAccessImpl extends SignInLoginAccessImpl {
    public LoginAccessImpl() {
        // onFragmentResult takes only the results that come back with this request code.
        super("vtc", 1177);
    }
}
