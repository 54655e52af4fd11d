/*
 * Read-only holder for a player's role: server, role identity, levels, currencies, profession,
 * combat power and an extend value. Every field, including the numeric-looking ones, is a String.
 * Callers must parse values such as level or gold themselves before doing arithmetic.
 */
package com.ixtalor.sdk.open.data;

/**
 * 玩家角色信息
 */
public class RoleBody {

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Levels, currencies and combat are plain strings here, so a blank or non-numeric value is not
     * rejected by this class.
     */
    private String roleLevel;
    private String roleVipLevel;
    private String roleGold;
    private String roleDiamond;
    private String roleProfession;
    private String reincarnationLevel;
    private String combat;
    private String extend;

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public String getRoleGold() {
        return roleGold;
    }

    public String getRoleDiamond() {
        return roleDiamond;
    }

    public String getRoleProfession() {
        return roleProfession;
    }

    public String getReincarnationLevel() {
        return reincarnationLevel;
    }

    public String getCombat() {
        return combat;
    }

    public String getExtend() {
        return extend;
    }
}
