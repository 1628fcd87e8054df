/*
 * Declares a callback that takes an action code and a payload, with action codes for accepting
 * (100) and refusing (-100) an agreement.
 */
package com.zaltaro.nativesdk.callback;

public interface GeneralCallback {
    public static final int AGREE_AGREEMENT = 100;
    public static final int refuse_agreement = -100;

    public void callback(int action,Object object);
}
