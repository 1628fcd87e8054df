// Stand-in for the Pool framework's pay callback to the game.
package com.sybevio.app.sdk.framework;

public interface PoolPayListener {
    void onPayFailed(String custom, String msg);
}
