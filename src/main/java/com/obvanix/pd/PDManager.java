package com.obvanix.pd;

import android.content.Context;

import com.obvanix.pd.config.PDInfo;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * Entry of the PD channel: holds its settings and starts its parts.
 */
public class PDManager {
    private Context mContext;
    private PDInfo mPdInfo = new PDInfo();

    private static class SingletonHolder {
        private static final PDManager instance = new PDManager();
    }

    public static PDManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        ResourcesUtil.getInstance().init(mContext);
        PDInfo info = new PDInfo();
        info.setAppKey(PropertiesUtil.getCommPro(context, "app_key"));
        info.setChannelId(PropertiesUtil.getCommPro(context, "channel_id"));
        info.setECID(PropertiesUtil.getCommPro(context, "ecid"));
        info.setQqKey(PropertiesUtil.getCommPro(context, "qq_app_key"));
        info.setBaseUrl(PropertiesUtil.getCommPro(context, "pd_base_url"));
        mPdInfo = info;
    }

    public Context getContext() {
        return mContext;
    }

    public PDInfo getPdInfo() {
        return mPdInfo;
    }
}
