/*
 * Login callback type that GKNativeSdk.loginSdk takes, adding nothing to LoginCallback.
 */
package com.zaltaro.nativesdk;

import com.zaltaro.nativesdk.callback.LoginCallback;

public interface VelbeTorCallBack extends LoginCallback {
}
