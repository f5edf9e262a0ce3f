package com.obvanix.utils;

import com.obvanix.utils.config.PDThirdUserInfo;

/**
 * How a login plugin answers: code 0 success, 1 failure, 2 cancel, 3 provider not available.
 */
public interface ThirdLoginCallback {
    /**
     * Code 3, provider not available, has no method of its own.
     */
    void onSuccess(int code, PDThirdUserInfo info);

    void onFailed(int code, PDThirdUserInfo info);

    void onCancel(int code, PDThirdUserInfo info);
}
