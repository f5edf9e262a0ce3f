package com.obvanix.utils.config;

/**
 * The player the game reports at game start: the pay plugin names them to the store and recovers
 * their purchases.
 */
public class PDPayUserInfo {
    /**
     * Neither Serializable nor Parcelable, so it cannot go into an Intent extra as is. Any of the
     * three ids may be null.
     */
    private String gameUid;
    private String serverId;
    private String roleId;

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
