/*
 * Process-wide singleton that wraps a GoogleGameCenter and exposes static entry points for
 * sign-in, leaderboards and achievements. The instance registers on the EventBus for events -500,
 * -501 and -1 when the class is initialised. onCreate must then be called while an activity is
 * running, because most static methods use gameCenter without a null check. signIn and signOut set
 * a shared flag that blocks further changes until event -501 or -500 clears it. On -501 the class
 * opens any leaderboard or achievements requested before sign-in, stores the signed-in status in
 * "prefs" and submits the saved high score; -500 clears pending requests and stores signed-out.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.Games;
import com.ixtenix.funnetworks.Analytics;
import com.ixtenix.funnetworks.game.GameCenter;
import com.ixtenix.funnetworks.game.GoogleGameCenter;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.LinkedHashSet;

/**
 * Helper class to encapsulate GameCenter logic and hide it from calling logic.
 */
public class GameCenterHelper implements EventListener {
    private static final String TAG = GameCenterHelper.class.getSimpleName();
    /**
     * Created in the static initializer, so the EventBus listeners exist as soon as the class is
     * first used, before onCreate.
     */
    private static GameCenterHelper mGameCenterHelper = new GameCenterHelper();

    private GoogleGameCenter gameCenter;

    /**
     * Leaderboard id to open once sign-in succeeds. The empty string means none is pending.
     */
    private String openLeaderboardAfterSignInStr;
    private boolean openAchievementsAfterSignIn;
    private boolean openingLeaderboard;
    private boolean openingAchievements;

    /**
     * Set by signIn and signOut and cleared only in onEvent on -500 or -501. While it is true,
     * signIn returns false and signOut does nothing. It is volatile, so reads on other threads see
     * the latest write.
     */
    private static volatile boolean isInProcessOfSignInChange = false;

    /**
     * Holds -1 events received while gameCenter is still null, in arrival order. The LinkedHashSet
     * drops any pair that EventPair's equals reports as already stored.
     */
    private LinkedHashSet<EventPair> preInitEvents;

    private GameCenterHelper() {
        openAchievementsAfterSignIn = false;
        openLeaderboardAfterSignInStr = "";
        preInitEvents = new LinkedHashSet<>();

        EventBus.getInstance().addListener(-500, this);
        EventBus.getInstance().addListener(-501, this);
        EventBus.getInstance().addListener(-1, this);
    }

    public static void onCreate() {
        // Uses whichever activity ActivityTracker reports as running. Calling this again replaces
        // the previous game center.
        mGameCenterHelper.gameCenter = new GoogleGameCenter(
                ActivityTracker.getInstance().getCurrentRunningActivity(),
                EventBus.getInstance());
        mGameCenterHelper.gameCenter.onCreate();
    }

    public static boolean getIsInProcessOfSignInChange() {
        return isInProcessOfSignInChange;
    }

    public static boolean isSignedIn() {
        // Reports false before onCreate, while gameCenter is still null.
        return mGameCenterHelper.gameCenter == null ? false : mGameCenterHelper.gameCenter.isSignedIn();
    }

    public static String getPlayerId() {
        return mGameCenterHelper.gameCenter != null ? mGameCenterHelper.gameCenter.getPlayerId() : null;
    }

    /**
     * Returns false when a change is already in progress or gameCenter is null. Otherwise it
     * returns the game center's signIn result. The flag is cleared only when event -501 or -500
     * arrives.
     */
    public static boolean signIn() {
        if (!isInProcessOfSignInChange) {
            isInProcessOfSignInChange = true;
            return mGameCenterHelper.gameCenter != null ? mGameCenterHelper.gameCenter.signIn() : false;
        }
        return false;
    }

    public static void signOut() {
        if (!isInProcessOfSignInChange) {
            isInProcessOfSignInChange = true;
            if (mGameCenterHelper.gameCenter != null) {
                mGameCenterHelper.gameCenter.signOut();
            }
        }
    }

    public static void submitScore(int lbResId, long score, long score2) {
        mGameCenterHelper.gameCenter.submitScore(lbResId, score, score2);
    }

    /**
     * Submits directly through the Play Games Leaderboards API. The analytics gcuser value is "1"
     * only when the submission did not throw, and "0" when the client is disconnected or the call
     * threw.
     */
    public static void submitLeaderboardScore(String lbId, long score) {
        if (mGameCenterHelper.gameCenter.getApiClient().isConnected()) {
            try {
                Games.Leaderboards.submitScore(mGameCenterHelper.gameCenter.getApiClient(), lbId, score);
                Analytics.logEvent("Leaderboard", "lbid", lbId, "gcuser", "1");
            } catch (Exception e) {
				e.printStackTrace();
                Analytics.logEvent("Leaderboard", "lbid", lbId, "gcuser", "0");
            }
        } else {
            Analytics.logEvent("Leaderboard", "lbid", lbId, "gcuser", "0");
        }
    }

    public static void getScore(final String leaderboardId, GameCenter.GameCenterCallback callback) {
        mGameCenterHelper.gameCenter.getScore(leaderboardId, callback);
    }

    public static boolean openLeaderboard(String lbId) {
        Logger.debug(TAG, "opening leaderboard " + lbId);
        return mGameCenterHelper.gameCenter.openLeaderboards(lbId);
    }

    public static void openLeaderboardAndPossiblySignIn(String lbId) {
        // Does nothing unless the age gate is passed. When the player is not signed in, the id is
        // stored for onEvent to open on -501; event -500 discards it.
        if (O7SDK.isAgeGatePassed()) {
            if (isSignedIn()) {
                openLeaderboard(lbId);
            } else {
                mGameCenterHelper.openLeaderboardAfterSignInStr = lbId;
                signIn();
            }
        }
    }

    public static boolean openAchievements() {
        return mGameCenterHelper.gameCenter.openAchievements();
    }

    public static void unlockAchievement(int resId) {
        mGameCenterHelper.gameCenter.unlockAchievement(resId);
    }

    public static void incrementAchievement(int resId, int amount, float currentProgress) {
        mGameCenterHelper.gameCenter.incrementAchievement(resId, amount, currentProgress);
    }

    public static void setAchievementSteps(int resId, int stepCount, float currentProgress) {
        mGameCenterHelper.gameCenter.setAchievementSteps(resId, stepCount, currentProgress);
    }

    @Override
    public void onEvent(int eventType, Object o) {
        switch(eventType) {
            case -501:
                // Pending requests are served before the flags reset, and each is cleared after
                // use so a later sign-in does not open it again.
                if (!openLeaderboardAfterSignInStr.equals("")) {
                    openLeaderboard(openLeaderboardAfterSignInStr);
                    openLeaderboardAfterSignInStr = "";
                }
                if (openAchievementsAfterSignIn) {
                    openAchievements();
                    openAchievementsAfterSignIn = false;
                }

                openingLeaderboard = false;
                openingAchievements = false;
                isInProcessOfSignInChange = false;
                rememberSignInStatus(true);

                // Sends any stored high score once the player is signed in.
                submitSavedLeaderboardScoreMaybe();
                break;
            case -500:
                openAchievementsAfterSignIn = false;
                openLeaderboardAfterSignInStr = "";
                openingLeaderboard = false;
                openingAchievements = false;
                isInProcessOfSignInChange = false;
                rememberSignInStatus(false);
                break;
            case -1:
                // -1 events are queued only while gameCenter is null, that is before onCreate;
                // after that this case ignores them.
                if (gameCenter == null) {
                    preInitEvents.add(new EventPair(eventType, o));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the "prefs" file of the current running activity. A missing value defaults to 0L, and
     * only a positive score is sent to main_leaderboard_id.
     */
    private void submitSavedLeaderboardScoreMaybe() {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        SharedPreferences preferences = activity.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);

        final long saved_highscore = preferences.getLong("vessel_leaderboard_score", 0L);
        if (saved_highscore > 0L) {
            submitLeaderboardScore(
                    activity.getResources().getString(R.string.main_leaderboard_id),
                    saved_highscore);
        }
    }

    /**
     * commit writes synchronously, so the status is saved before the method returns. The lint
     * warning about commit is suppressed.
     */
    @SuppressLint("ApplySharedPref")
    public static void rememberSignInStatus(final boolean signedIn) {
        SharedPreferences preferences = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("game_center_signed_in_status", signedIn).commit();
    }

    /**
     * Defaults to false when no status has been stored yet.
     */
    public static boolean getRememberedSignInStatus() {
        return ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences(
                "prefs", Context.MODE_PRIVATE).getBoolean(
                "game_center_signed_in_status", false);
    }
}
