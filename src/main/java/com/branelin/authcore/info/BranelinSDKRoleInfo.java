/*
 * Holds one game role's identity (role id, name and level, realm id and name), plus an optional
 * chapter and a map of extra numeric values. Because it extends TaskRequest, it can be passed
 * directly as the request of a task; BranelinSDKCore.onRoleLoaded hands it to ReportRoleInfoCmd
 * this way. The constructor sets the five core fields, while chapter and ext stay null until their
 * setters run, and the getters return the stored values as they are.
 */
package com.branelin.authcore.info;

import android.content.Context;

import com.base.IPublic;

import command.core.TaskRequest;

import java.util.Map;

public class BranelinSDKRoleInfo extends TaskRequest implements IPublic {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String realmId;
    private String realmName;
    private String chapter;
    /**
     * Holds the same map reference given to setExt, so later changes by the caller show here; it
     * is null until setExt runs.
     */
    private Map<String, Number> ext;


    /**
     * 角色信息
     * @param rid 角色ID
     * @param rname 角色名
     * @param rlevel 角色等级
     * @param realmId 服务器ID
     * @param realmName 服务器name
     */
    public BranelinSDKRoleInfo(Context act, String rid, String rname, String rlevel, String realmId, String realmName) {
        // The context goes to TaskRequest, which is what lets the task runner use this object as
        // its request.
        super(act);
        this.roleId = rid;
        this.roleName = rname;
        this.roleLevel = rlevel;
        this.realmId = realmId;
        this.realmName = realmName;
    }

    /**
     * 设置章节
     * @param chapter 章节
     */
    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    /**
     * 角色信息拓展
     */
    public void setExt(Map<String, Number> ext) {
        this.ext = ext;
    }


    /**
     * 获取角色ID
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * 获取角色名字
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * 获取角色等级
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * 获取服务器ID
     */
    public String getRealmId() {
        return realmId;
    }

    /**
     * 获取服务器名字
     */
    public String getRealmName() {
        return realmName;
    }


    /**
     * 获取章节
     */
    public String getChapter() {
        return chapter;
    }

    /**
     * 获取拓展信息
     */
    public Map<String, Number> getExt() {
        return ext;
    }

}
