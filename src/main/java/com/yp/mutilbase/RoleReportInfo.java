/*
 * Role details passed to createRole and enterServer; MutilSdk.enterServer sends the user id, role
 * id, role name, level and server id to JrttSdk in that order. The fields match those of Loginfo.
 */
package com.yp.mutilbase;

public class RoleReportInfo {
    private String userId;
    private int roleLevel;
    private String roleId;
    private String roleName;
    private String serverId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
