package com.zaltaro.nativesdk.floatboll;

import android.content.Intent;

/**
 * SDK 事件回调，resultCode 见 GKInnerSdk 和 SdkCode 中的常量
 */
public interface VELBETORListener {
    void onEventDispatch(int resultCode, Intent data);
}
