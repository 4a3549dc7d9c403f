// Stand-in for the Vivo union SDK's role report: holds what it is given.
package com.vivo.unionsdk.open;

public class VivoRoleInfo {

    public final String roleId;
    public final String roleLevel;
    public final String roleName;
    public final String realmId;
    public final String realmName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String realmId, String realmName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.realmId = realmId;
        this.realmName = realmName;
    }
}
