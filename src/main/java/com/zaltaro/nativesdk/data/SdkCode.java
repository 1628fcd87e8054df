/*
 * Holds the numeric result and request codes for phone binding as mutable static fields.
 */
package com.zaltaro.nativesdk.data;

public final class SdkCode {

    public static int BIND_PHONE_SUCCESS_CODE = 604;
    public static int NO_BIND_PHONE_CODE = 605;
    public static int BIND_PHONE_CODE = 801;
}
