package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the sign-in service's games API: a submitted score is kept in the client when it is
 * the player's best.
 */
public class Games {
    public static class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected");
            }
            Long best = client.scores.get(leaderboardId);
            if (best == null || score > best) {
                client.scores.put(leaderboardId, score);
            }
        }
    }
}
