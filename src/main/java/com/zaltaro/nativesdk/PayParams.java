/*
 * A plain holder filled by setters. It does no checking or conversion, so amount stays exactly the
 * text the caller set, and any field left unset reads back as null.
 */
package com.zaltaro.nativesdk;

/**
 * 支付参数。amount 为元（字符串），queryId 为游戏的回调参数。
 */
public class PayParams {

    private String amount;
    private String server_id;
    private String serverName;
    private String roleName;
    private String queryId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }
}
