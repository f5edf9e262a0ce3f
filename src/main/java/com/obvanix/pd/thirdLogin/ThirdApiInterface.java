package com.obvanix.pd.thirdLogin;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The three flows of each provider: login, bind the current guest, and fast login.
 */
public interface ThirdApiInterface {
    /**
     * Each flow runs from the dialog given; the bundle carries that flow's own parameters.
     */
    void Login(DialogFragment dialogFragment, Bundle bundle);

    void Bind(DialogFragment dialogFragment, Bundle bundle);

    void FastLogin(DialogFragment dialogFragment, Bundle bundle);
}
