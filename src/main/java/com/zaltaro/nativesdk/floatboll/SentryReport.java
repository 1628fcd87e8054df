/*
 * Sends error-level or info-level messages to Sentry, and does nothing when the Sentry module is
 * not in use. Both methods put the level, tag and extra on the Sentry scope before capturing a
 * message that starts with the package name.
 */
package com.zaltaro.nativesdk.floatboll;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

//上报到sentry
public class SentryReport {

    /**
     * Request type names that callers can pass as the type argument.
     */
    public static final String GET_PAY_URL = "pay";
    public static final String SEND_VERIFY = "sms_validate_code";
    public static final String LOGIN = "login";
    public static final String FAST_LOGIN = "login_json";
    public static final String REGISTER = "register";
    public static final String UPGRADE_ACCOUNT="change_password";
    public static final String PAY_TYPE = "pay_json";

    public static void reportErrorRequestToSentry(String channel, String appName, String packageName, String type, String message) {
        if (!ModuleUtils.hasUseSentryModule()) {
            return;
        }
        Sentry.setLevel(SentryLevel.ERROR);
        // The channel is used as the tag key and type as its value; appName is the extra key and
        // packageName its value.
        Sentry.setTag(channel, type);
        Sentry.setExtra(appName, packageName);
        // The message is sent as "packageName|message", for example "a.b|timeout".
        Sentry.captureMessage(packageName + "|" + message);
    }

    public static void reportInfoRequestToSentry(String channel, String appName, String packageName, String type, String message) {
        if (!ModuleUtils.hasUseSentryModule()) {
            return;
        }
        Sentry.setLevel(SentryLevel.INFO);
        Sentry.setTag(channel, type);
        Sentry.setExtra(appName, packageName);
        Sentry.captureMessage(packageName + "|" + message);
    }
}
