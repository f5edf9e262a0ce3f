package com.obvanix.sdk.mbi.constant;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

public class MBIConstant {

    /** Where the analytics lines go: the collector that the config names (mbi_upload_url). */
    public static class TARGETURL {
        public static String getHttpUploadDomain() {
            // Read through MBIServiceManager's context. Null when the key or the file is missing.
            return PropertiesUtil.getCommPro(MBIServiceManager.getContext(), "mbi_upload_url");
        }
    }
}
