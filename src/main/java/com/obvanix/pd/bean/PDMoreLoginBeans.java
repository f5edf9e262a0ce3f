package com.obvanix.pd.bean;

/**
 * A button of the more-login grid: the names of its icon and label resources, and its plugin.
 */
public class PDMoreLoginBeans {
    private String loginIcon;
    private String loginName;
    private String loginDisplayName;

    /**
     * Arguments are icon, plugin name, then label. The grid shows only icon and label.
     */
    public PDMoreLoginBeans(String loginIcon, String loginName, String loginDisplayName) {
        this.loginIcon = loginIcon;
        this.loginName = loginName;
        this.loginDisplayName = loginDisplayName;
    }

    public String getLoginIcon() {
        return loginIcon;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginDisplayName() {
        return loginDisplayName;
    }
}
