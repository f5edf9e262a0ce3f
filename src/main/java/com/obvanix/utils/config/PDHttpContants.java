package com.obvanix.utils.config;

import com.obvanix.pd.PDManager;

/**
 * Paths of the PD servers' endpoints and the URLs built on the configured base address.
 */
public class PDHttpContants {
    public static final String PD_REGISTER_GUEST_URL = "/guest/register";
    public static final String PD_REGISTER_EMAIL_URL = "/email/register";
    public static final String PD_RETRIEVE_PASSWORD_URL = "/password/retrieve";
    public static final String PD_LOGIN_URL = "/login";
    public static final String PD_AUTO_LOGIN_URL = "/login/auto";
    public static final String PD_GUEST_RECODE_URL = "/login/recode";
    public static final String PD_OPEN_LOGIN_URL = "/login/open";
    public static final String PD_BIND_GUEST_URL = "/guest/bind";
    public static final String PD_UNBIND_GUEST_URL = "/guest/unbind";
    public static final String PD_ACTIVITY_ACTIVATION_URL = "/activation";
    public static final String PD_QRCODE_URL = "/qrcode";
    public static final String PD_VERIFY_ORDER_PLATFORM_NEW_GOOLE = "/google/verify";

    /**
     * Read on every call, so URLs built later follow the current base address. PD_AGREEMENT_URL is
     * the one exception.
     */
    private static String getBaseUrl() {
        return PDManager.getInstance().getPdInfo().getBaseUrl();
    }

    /** The platform's web page of the given name, such as privacy or agreement. */
    public static String getWebURL(String page) {
        return getBaseUrl() + "/web/" + page;
    }

    /**
     * Fixed when this class first loads, so PDManager's info must be ready by then. Later base
     * address changes do not reach it.
     */
    public static final String PD_AGREEMENT_URL = getWebURL("agreement");

    public static String getAccountDomain(String path) {
        return getBaseUrl() + "/account" + path;
    }

    public static String getActivityURL(String path) {
        return getBaseUrl() + "/activity" + path;
    }

    public static String getUserCenterDomain(String path) {
        return getBaseUrl() + "/usercenter" + path;
    }

    /**
     * For example, appKey "k" and channel "c" give base + "/pay/k/c/create".
     */
    public static String getPayCreateURL(String appKey, String channel) {
        return getBaseUrl() + "/pay/" + appKey + "/" + channel + "/create";
    }

    /** The billing server's receipt check of the given store for the app. */
    public static String getVerifyDomian(String appKey, String path) {
        // path is appended as is and needs its leading slash. For example,
        // PD_VERIFY_ORDER_PLATFORM_NEW_GOOLE with appKey "k" gives base +
        // "/billing/k/google/verify".
        return getBaseUrl() + "/billing/" + appKey + path;
    }
}
