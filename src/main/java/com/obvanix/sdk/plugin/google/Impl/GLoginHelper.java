/*
 * Holds one shared Google sign-in client for the process and records whether Google Play services
 * can be used. doInit must run before the other methods: it checks availability and stores the
 * result code, and only when that check succeeds does it build a GoogleApiClient that requests an
 * ID token and the email address, tied to the activity through enableAutoManage. Once the client
 * exists, later doInit calls do nothing, so the first activity and client id passed are the ones
 * kept. doLogin, showGoogleErrorDialog and doGoogleLogout all read the state that doInit leaves
 * behind.
 */
package com.obvanix.sdk.plugin.google.Impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public class GLoginHelper implements GoogleApiClient.OnConnectionFailedListener{
    private GoogleApiClient mGoogleApiClient;
    private boolean bSupportGoogleService;
    private int nGoogleServiceErrorCode;

    // Nested Class
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which happens on the first getInstance
         * call, and JVM class loading guarantees it is created only once.
         */
        private static GLoginHelper instance = new GLoginHelper();
    }

    // 获取单例
    public static GLoginHelper getInstance() {
        return SingletonHolder.instance;
    }

    public void doInit(@NonNull FragmentActivity mActivity,String googleLoginId){

        // The client stays null when services are unavailable, so each later doInit call repeats
        // the availability check until one succeeds.
        if (mGoogleApiClient == null){
            bSupportGoogleService = true;
            nGoogleServiceErrorCode = 0;

            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            nGoogleServiceErrorCode = googleAPI.isGooglePlayServicesAvailable(mActivity);
            // Any code other than SUCCESS is kept in nGoogleServiceErrorCode, and
            // showGoogleErrorDialog later shows that code.
            if (nGoogleServiceErrorCode != ConnectionResult.SUCCESS) {
                bSupportGoogleService = false;
                return;
            }

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(googleLoginId)
                    .requestEmail()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .enableAutoManage(mActivity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    /**
     * Reads false until doInit runs, because a boolean field starts out false.
     */
    public boolean isbSupportGoogleService() {
        return bSupportGoogleService;
    }

    public void showGoogleErrorDialog(Activity mActivity){
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Uses the code stored by doInit; 512 is passed as the dialog's request code.
        googleAPI.showErrorDialogFragment(mActivity, nGoogleServiceErrorCode, 512);
    }

    public Intent doLogin(){
        // Relies on the client that doInit built.
        return Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    }

    public void doGoogleLogout(){
        // An exception during sign-out is only logged, so logout never throws to the caller.
        try {
            if (mGoogleApiClient!= null){
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            }
        }
        catch (Exception e){
            Log.d("tg", "doGoogleLogout:" + e.getMessage());
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("tg", "onConnectionFailed:" + connectionResult);
    }
}
