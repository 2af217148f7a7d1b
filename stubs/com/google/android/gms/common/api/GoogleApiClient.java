package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in service's client: connected while the player is signed in; keeps the
 * best score of each leaderboard in memory.
 */
public class GoogleApiClient {
    private boolean connected;
    public final Map<String, Long> scores = new HashMap<>();

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
