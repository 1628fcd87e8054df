/*
 * Process-wide holder, created eagerly as a single instance, for the current login result, the
 * customer-service request parameters and the role data; each getter returns null until its
 * matching setter has run.
 */
package com.zaltaro.nativesdk.data;

import com.zaltaro.nativesdk.floatboll.KeFuRequestParams;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.module.RoleBean;

public final class SdkData {

    private LoginBean loginBean;
    private KeFuRequestParams keFuInfoParams;
    private RoleBean roleBean;

    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
    }

    public void setKeFuInfoParams(KeFuRequestParams keFuInfoParams) {
        this.keFuInfoParams = keFuInfoParams;
    }

    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
    }

    /**
     * Created at class load, so getInstance never returns null and needs no locking to build it.
     */
    private static final SdkData INSTANCE = new SdkData();

    private SdkData() {

    }

    public static SdkData getInstance() {
        return INSTANCE;
    }

    public KeFuRequestParams getKeFuInfoParams() {
        return keFuInfoParams;
    }

    public LoginBean getLoginBean() {
        return loginBean;
    }

    public RoleBean getRoleBean() {
        return roleBean;
    }
}
