package com.obvanix.pd.DB;

/**
 * One account saved on this device.
 */
public class PdAccBean {
    private String mAcc;
    private String mToken;
    private String mUserID;
    /**
     * Holds the type column, e.g. em_acc_type or acc_acc_type as the auto login saves it.
     */
    private String accountType;
    private int mState;

    public PdAccBean(String acc, String token, String userID, String accountType, int state) {
        mAcc = acc;
        mToken = token;
        mUserID = userID;
        this.accountType = accountType;
        mState = state;
    }

    /**
     * The account name, which is the table's key.
     */
    public String getmAcc() {
        return mAcc;
    }

    public String getmToken() {
        return mToken;
    }

    public String getmUserID() {
        return mUserID;
    }

    public String getAccountType() {
        return accountType;
    }

    /** 1 when the account was saved with a token, so it can log in again by token; else 0. */
    public int getmState() {
        return mState;
    }
}
