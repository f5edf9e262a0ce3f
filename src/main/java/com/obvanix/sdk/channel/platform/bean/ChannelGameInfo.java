/*
 * Holds the player's three ids as plain strings, each starting as the empty string so a fresh
 * object reads as no player. The setters store whatever they are given, null included, and
 * toString prints all three for logs.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * The player the game reports at game start: account (game uid), role and server.
 */
public class ChannelGameInfo {
    private String gameUid = "";
    private String roleId = "";
    private String serverId = "";

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return "ChannelGameInfo{gameUid=" + gameUid + ", roleId=" + roleId + ", serverId=" + serverId + "}";
    }
}
