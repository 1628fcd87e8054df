// Stand-in for the Pool framework's channel parameters.
package com.sybevio.app.sdk.framework;

public class PoolChannelParams {
    private String appId;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
