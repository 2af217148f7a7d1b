/*
 * Sign-in state lives on the api client and flips only when the task posted to the main looper
 * runs, so isSignedIn is unchanged right after signIn or signOut returns. The score2, amount and
 * stepCount arguments are ignored.
 */
package com.ixtenix.funnetworks.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's game center over the sign-in service, with no sign-in screen: signIn and
 * signOut fire -501 and -500 on the event bus from the main looper; scores and achievements are
 * kept in memory; opening a board only logs.
 */
public class GoogleGameCenter implements GameCenter {
    private static final String TAG = "GoogleGameCenter";
    private final Activity activity;
    private final EventBus eventBus;
    private final GoogleApiClient apiClient = new GoogleApiClient();
    private final Map<Integer, Float> achievements = new HashMap<>();

    public GoogleGameCenter(Activity activity, EventBus eventBus) {
        this.activity = activity;
        this.eventBus = eventBus;
    }

    public void onCreate() {
        Logger.debug(TAG, "created for " + activity);
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    /**
     * Gives one fixed id for whoever is signed in.
     */
    public String getPlayerId() {
        return isSignedIn() ? "player1" : null;
    }

    public boolean signIn() {
        changeSignIn(true, -501);
        return true;
    }

    public void signOut() {
        changeSignIn(false, -500);
    }

    private void changeSignIn(final boolean signedIn, final int eventType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                apiClient.setConnected(signedIn);
                eventBus.fireEvent(eventType, null);
            }
        });
    }

    public void submitScore(int leaderboardResId, long score, long score2) {
        Games.Leaderboards.submitScore(apiClient, activity.getString(leaderboardResId), score);
    }

    public void getScore(String leaderboardId, GameCenterCallback callback) {
        Long score = apiClient.scores.get(leaderboardId);
        callback.onResult(score != null, score);
    }

    public boolean openLeaderboards(String leaderboardId) {
        Logger.debug(TAG, "openLeaderboards " + leaderboardId + " signedIn " + isSignedIn());
        return isSignedIn();
    }

    public boolean openAchievements() {
        Logger.debug(TAG, "openAchievements signedIn " + isSignedIn());
        return isSignedIn();
    }

    public void unlockAchievement(int resId) {
        keepAchievement(resId, 1f);
    }

    public void incrementAchievement(int resId, int amount, float currentProgress) {
        keepAchievement(resId, currentProgress);
    }

    public void setAchievementSteps(int resId, int stepCount, float currentProgress) {
        keepAchievement(resId, currentProgress);
    }

    private void keepAchievement(int resId, float progress) {
        achievements.put(resId, Math.min(1f, progress));
        Logger.debug(TAG, "achievement " + resId + " progress " + achievements.get(resId));
    }
}
