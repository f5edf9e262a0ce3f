package com.obvanix.sdk.plugin.naver.Impl;

import com.obvanix.sdk.plugin.SignInLoginAccessImpl;

/**
 * Naver login plugin, over the sign-in stand-in (the Naver SDK is not served here).
 */
public class LoginAccessImpl extends SignInLoginAccessImpl {
    public LoginAccessImpl() {
        // onFragmentResult takes only the results that come back with this request code.
        super("naver", 1081);
    }
}
