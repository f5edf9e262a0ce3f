package com.obvanix.utils.CallBack;

import com.obvanix.pd.Callback.ResultCode;

/**
 * Result codes of the pay plugins, the same as those of the PD screens.
 */
public class PDPaymentResultCode {
    /**
     * These are aliases, so a pay plugin's code and a PD screen's code compare equal.
     */
    public static final int RESULT_CODE_SUCCESS = ResultCode.RESULT_CODE_SUCCESS;
    public static final int RESULT_CODE_FAIL = ResultCode.RESULT_CODE_FAIL;
    public static final int RESULT_CODE_CANCEL = ResultCode.RESULT_CODE_CANCEL;
}
