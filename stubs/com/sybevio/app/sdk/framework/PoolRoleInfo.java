// Stand-in for the Pool framework's role info from the game.
package com.sybevio.app.sdk.framework;

public class PoolRoleInfo {
    private String callType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String roleSex;
    private String roleType;
    private String serverID;
    private String serverName;
    private String vipLevel;
    private String diamond;
    private String partyName;
    private String custom;
    private long roleCTime;
    private long roleChangeTime;

    public String getCallType() { return callType; }
    public void setCallType(String callType) { this.callType = callType; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleSex() { return roleSex; }
    public void setRoleSex(String roleSex) { this.roleSex = roleSex; }
    public String getRoleType() { return roleType; }
    public void setRoleType(String roleType) { this.roleType = roleType; }
    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public String getDiamond() { return diamond; }
    public void setDiamond(String diamond) { this.diamond = diamond; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public String getCustom() { return custom; }
    public void setCustom(String custom) { this.custom = custom; }
    public long getRoleCTime() { return roleCTime; }
    public void setRoleCTime(long roleCTime) { this.roleCTime = roleCTime; }
    public long getRoleChangeTime() { return roleChangeTime; }
    public void setRoleChangeTime(long roleChangeTime) { this.roleChangeTime = roleChangeTime; }

    public String verboseInfo() {
        return "callType=" + callType + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverID=" + serverID + ", serverName=" + serverName + ", vipLevel=" + vipLevel
                + ", roleCTime=" + roleCTime + ", roleChangeTime=" + roleChangeTime + ", custom=" + custom;
    }
}
