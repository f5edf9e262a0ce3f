package com.obvanix.sdk.plugin.facebook.Impl;

import com.obvanix.sdk.plugin.SignInLoginAccessImpl;

/**
 * Facebook login plugin, over the sign-in stand-in (the Facebook SDK is not served here).
 */
public class LoginAccessImpl extends SignInLoginAccessImpl {
    public LoginAccessImpl() {
        // onFragmentResult takes only the results that come back with this request code.
        super("facebook", 64206);
    }
}
