package com.obvanix.pd.DB;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.utils.PDUtils.SPUtils;

import java.util.List;

/**
 * The accounts saved on this device; the last one saved is the one logged in.
 */
public class PDDBManager {
    private static final PDDBManager instance = new PDDBManager();
    private PDDBMaster mPddbMaster;

    public static PDDBManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // This must run before any other method here; until then there is no table and they fail.
        mPddbMaster = new PDDBMaster(context.getApplicationContext());
    }

    public PDDBMaster getmPddbMaster() {
        return mPddbMaster;
    }

    /** Saves the account as the one logged in now. */
    public void login(String acc, String token, String userid, String kind, String accountType) {
        // state is 0 for an empty or null token, else 1. Saving the same acc again makes it the
        // newest row.
        mPddbMaster.save(acc, token, userid, kind, accountType, TextUtils.isEmpty(token) ? 0 : 1);
        SPUtils.setUserInfoSP("token", token);
    }

    /** The account logged in now, or null when none is saved. */
    public PdAccBean getLoginAcc() {
        List<PdAccBean> list = mPddbMaster.getAccList(1);
        // This is the newest row whatever its state, so a logged-out account is still returned,
        // with state 0.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Keeps the account logged in now but without its token: the next login does not log it in by itself. */
    public void logout() {
        PdAccBean acc = getLoginAcc();
        if (acc != null) {
            // kind becomes ACCOUNT whatever it was before.
            login(acc.getmAcc(), "", acc.getmUserID(), "ACCOUNT", acc.getAccountType());
        }
    }

    public void deleteAcc(PdAccBean acc) {
        mPddbMaster.delete(acc.getmAcc());
    }
}
