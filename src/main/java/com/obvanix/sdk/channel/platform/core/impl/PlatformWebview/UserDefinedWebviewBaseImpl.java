package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A web page the game asks for by address, on the PD web page's screen: full screen when
 * fullScreen_flag is 1, into the display's notch when notch_setting is 1, the close button named
 * closeButtonName and the reload button btnName (when given).
 */
public class UserDefinedWebviewBaseImpl extends com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl {
    private final String mUrl;
    private final int mFullScreen;
    private final int mNotch;
    private final String mCloseButtonName;
    private final String mBtnName;

    public UserDefinedWebviewBaseImpl(Activity activity, String url, int fullScreen_flag, int notch_setting, String closeButtonName, String btnName) {
        // handleUrl below returns mUrl, so the empty strings given to the base are not the page
        // address.
        super(activity, "", "");
        mUrl = url;
        mFullScreen = fullScreen_flag;
        mNotch = notch_setting;
        mCloseButtonName = closeButtonName;
        mBtnName = btnName;
    }

    @Override
    public String handleUrl(Activity activity) {
        return mUrl;
    }

    @Override
    public View handleUI(Activity activity) {
        // Both flags go on the whole activity's window and are set before the base builds the
        // view.
        if (mFullScreen == 1) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Cutout mode exists only from API 28, so older devices ignore notch_setting.
        if (mNotch == 1 && Build.VERSION.SDK_INT >= 28) {
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        View view = super.handleUI(activity);
        // Buttons are found by resource name, so the layout must keep the ids pd_webview_exit_tv
        // and pd_webview_refash_iv; getIdentifier gives 0 for a missing one.
        if (!TextUtils.isEmpty(mCloseButtonName)) {
            ((TextView) view.findViewById(activity.getResources().getIdentifier("pd_webview_exit_tv", "id", activity.getPackageName()))).setText(mCloseButtonName);
        }
        if (!TextUtils.isEmpty(mBtnName)) {
            // The reload button takes btnName only as its accessibility description.
            view.findViewById(activity.getResources().getIdentifier("pd_webview_refash_iv", "id", activity.getPackageName())).setContentDescription(mBtnName);
        }
        return view;
    }
}
