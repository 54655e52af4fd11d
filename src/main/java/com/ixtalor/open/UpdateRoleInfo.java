/*
 * Mutable holder of twelve string fields describing a player's server and role. Fields are filled
 * through setters and read through getters, with no constructor arguments and no validation.
 * MainActivity builds one after a successful login, sets every field with fixed sample text and
 * passes it to the SDK's setUserPlayInfo. Numeric-looking values such as level, gold and combat
 * stay text, so suffixes like "级" or "万" pass through unchanged.
 */
package com.ixtalor.open;

/**
 * 用户游戏信息
 */
public class UpdateRoleInfo {
    /**
     * 服务器id
     */
    private String serverid;
    /**
     * 服务器名称
     */
    private String servername;
    /**
     * 角色id
     */

    private String roleid;

    /**
     * 角色名称
     */
    private String rolename;
    /**
     * 角色等级
     */
    private String rolelevel;

    /**
     * 角色VIP等级
     */
    private String roleviplevel;

    /**
     * 角色金币数量
     */
    private String rolegold;

    /**
     * 角色钻石数量
     */
    private String rolediamond;

    /**
     * 角色职业
     */
    private String roleprofession;

    /**
     * 角色转生
     */
    private String reincarnationlevel;

    /**
     * 角色战斗力
     */
    private String combat;

    /**
     * 扩展字段
     */
    private String extend;

    /**
     * Each getter returns its field as stored and each setter overwrites it. A field that is never
     * set stays null, and null or empty strings are accepted, as with the "" that MainActivity
     * gives extend.
     */
    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getRoleviplevel() {
        return roleviplevel;
    }

    public void setRoleviplevel(String roleviplevel) {
        this.roleviplevel = roleviplevel;
    }

    public String getRolegold() {
        return rolegold;
    }

    public void setRolegold(String rolegold) {
        this.rolegold = rolegold;
    }

    public String getRolediamond() {
        return rolediamond;
    }

    public void setRolediamond(String rolediamond) {
        this.rolediamond = rolediamond;
    }

    public String getRoleprofession() {
        return roleprofession;
    }

    public void setRoleprofession(String roleprofession) {
        this.roleprofession = roleprofession;
    }

    public String getReincarnationlevel() {
        return reincarnationlevel;
    }

    public void setReincarnationlevel(String reincarnationlevel) {
        this.reincarnationlevel = reincarnationlevel;
    }

    public String getCombat() {
        return combat;
    }

    public void setCombat(String combat) {
        this.combat = combat;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order, each value in single quotes. An unset
        // field appears as 'null'; e.g. with only serverid "1" set, the result is
        // UpdateRoleInfo{serverid='1', servername='null', ... extend='null'}.
        return "UpdateRoleInfo{" +
                "serverid='" + serverid + '\'' +
                ", servername='" + servername + '\'' +
                ", roleid='" + roleid + '\'' +
                ", rolename='" + rolename + '\'' +
                ", rolelevel='" + rolelevel + '\'' +
                ", roleviplevel='" + roleviplevel + '\'' +
                ", rolegold='" + rolegold + '\'' +
                ", rolediamond='" + rolediamond + '\'' +
                ", roleprofession='" + roleprofession + '\'' +
                ", reincarnationlevel='" + reincarnationlevel + '\'' +
                ", combat='" + combat + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }
}
