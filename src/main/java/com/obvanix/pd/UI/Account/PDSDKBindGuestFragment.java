/*
 * Builds one button per known provider named in the arguments and, on a tap, hands the bind to
 * that provider's flow object. createView runs initView, initData and initEvent in that order, so
 * mActivity and mList are set, and mBundle is read, before initEvent fills the list and the
 * buttons capture the bundle. initData registers this fragment with ThirdManager, and
 * onActivityResult passes each activity result of this fragment back to ThirdManager.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdApiInterface;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * Binds the guest logged in on this device to a provider's account: one button for each provider
 * in bind_type_list (names as the login plugins have them, comma-separated).
 */
public class PDSDKBindGuestFragment extends BaseDialogFragment {
    private Activity mActivity;
    private Bundle mBundle;
    private LinearLayout mList;

    /** The flows of the provider that a login plugin's name stands for, or null for none. */
    static ThirdApiInterface thirdApi(String name) {
        // Matching is exact and case-sensitive, so callers trim first; any other name, an empty
        // string included, gives null. The name must not be null, because a switch on a null
        // String throws NullPointerException. PDSDKInternationalLoginFragment uses this lookup
        // too.
        switch (name) {
            case "facebook": return FacebookApi.getInstance();
            case "google": return GoogleApi.getInstance();
            case "twitter": return TwiiterApi.getInstance();
            case "ins": return InsApi.getInstance();
            case "line": return LineApi.getInstance();
            case "naver": return NaverApi.getInstance();
            case "viki": return VKApi.getInstance();
            case "vtc": return VTCApi.getInstance();
            case "wechat": return WechatApi.getInstance();
            default: return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, "pd_sdk_dialog_bind_guest");
    }

    @Override
    protected void initView(View view) {
        mActivity = getActivity();
        mList = view.findViewById(ResourcesUtil.getId("pd_sdk_bind_guest_list"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    protected void initEvent() {
        // An absent key gives an empty string, which splits into one empty name and so no button.
        // Example: "google, line,foo" gives buttons for google and then line, and foo is skipped.
        for (String name : mBundle.getString("bind_type_list", "").split(",")) {
            final ThirdApiInterface api = thirdApi(name.trim());
            if (api == null) {
                continue;
            }
            Button button = new Button(mActivity);
            // The label is the string resource named after the trimmed plugin name, e.g.
            // pd_sdk_morelogin_name_line for line.
            button.setText(ResourcesUtil.getString("pd_sdk_morelogin_name_" + name.trim()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // api is final so the anonymous listener can capture it, and each button keeps
                    // its own provider; the whole argument bundle goes to the bind flow.
                    api.Bind(PDSDKBindGuestFragment.this, mBundle);
                }
            });
            mList.addView(button);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to ThirdManager, with which initData registered this fragment.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }
}
