/*
 * Holds the role details the page reports on entering the game. The fields are package-private, so
 * same-package code can read roleId, which has no getter, and toString prints all five fields for
 * logging.
 */
package com.yp.h5game;

/**
 * 页面 logEnterGame 上报的角色信息
 */
public class Loginfo {
    String uid;
    String roleId;
    String roleName;
    int roleLevel;
    String serverId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        // Null fields print as the text "null".
        return "Loginfo{uid=" + uid + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverId=" + serverId + "}";
    }
}
