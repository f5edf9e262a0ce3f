/*
 * One shared instance holds four strings. Each starts empty rather than null, so reading them
 * before the game reports the player gives "". The setters store any value unchecked, null
 * included, and a later set replaces the earlier value.
 */
package com.obvanix.sdk.mbi.entity;

/** The player that the game reported at game start, as the analytics lines name it. */
public class MBIAccount {
    private static final MBIAccount instance = new MBIAccount();
    private String accountid = "";
    private String roleid = "";
    private String userid = "";
    private String gamerealm = "";

    public static MBIAccount getInstance() {
        return instance;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGamerealm() {
        return gamerealm;
    }

    public void setGamerealm(String gamerealm) {
        this.gamerealm = gamerealm;
    }
}
