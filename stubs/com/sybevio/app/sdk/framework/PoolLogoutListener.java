// Stand-in for the Pool framework's logout callback to the game.
package com.sybevio.app.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
