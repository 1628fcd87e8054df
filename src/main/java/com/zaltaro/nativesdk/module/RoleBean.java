/*
 * Holds the role data sent in a report. Every field is a string, times and levels included, so the
 * caller must turn numbers into text before setting them. Setters cover all nine fields, but
 * getters cover only six: action_type, create_time and open_id can be written here but not read
 * back through this class.
 */
package com.zaltaro.nativesdk.module;

/**
 * 角色信息。上报时经 Gson 转成请求参数，字段名即参数名，不可改名。
 */
public class RoleBean {
    /**
     * Fields left unset stay null, because no setter or constructor supplies a default.
     */
    private String action_type;// enter / create / update
    private String create_time;// 毫秒
    private String open_id;
    private String role_id;
    private String role_level;
    private String role_name;
    private String server_id;
    private String server_name;
    private String vip_level;

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getVip_level() {
        return vip_level;
    }
}
