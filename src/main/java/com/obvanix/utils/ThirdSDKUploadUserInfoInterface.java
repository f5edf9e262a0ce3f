/*
 * One callback, uploadUserInfo, through which a PDPayUserInfo is handed on.
 */
package com.obvanix.utils;

import com.obvanix.utils.config.PDPayUserInfo;

public interface ThirdSDKUploadUserInfoInterface {
    void uploadUserInfo(PDPayUserInfo payUserInfo);
}
