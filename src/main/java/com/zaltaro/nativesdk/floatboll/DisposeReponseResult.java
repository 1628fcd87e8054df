/*
 * Turns a query-style string into an Intent and creates the Intent only when the first valid pair
 * is found.
 */
package com.zaltaro.nativesdk.floatboll;

import android.content.Intent;

public class DisposeReponseResult {

    /**
     * 把 key=value&key=value 形式的参数逐个放进 Intent 的 String extra，没有任何参数时返回 null
     */
    public static Intent disposeReponseResult(String query) {
        Intent intent = null;
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Limit 2 keeps any later '=' inside the value, so "a=b=c" puts extra a as "b=c".
            // Pairs without '=' are skipped, a repeated key keeps its last value, and nothing is
            // URL-decoded.
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                if (intent == null) {
                    intent = new Intent();
                }
                intent.putExtra(keyValue[0], keyValue[1]);
            }
        }
        return intent;
    }
}
