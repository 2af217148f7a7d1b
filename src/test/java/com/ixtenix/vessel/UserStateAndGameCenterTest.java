/*
 * Robolectric tests of the user state kept as JSON under vessel_user_state in the prefs file, of
 * GameCenterHelper sign-in, leaderboards and achievements, and of a crash report shown on the next
 * start. They compare what readUserState returns with what is stored, and read sign-in and score
 * results from the GoogleGameCenter and Analytics logs. Stored preferences persist across
 * TestApp.start calls within a test, which the crash test depends on.
 */
package com.ixtenix.vessel;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserStateAndGameCenterTest {

    /**
     * Returns the raw stored JSON, or null if nothing was written.
     */
    private static String storedState(StartupActivity activity) {
        return activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("vessel_user_state", null);
    }

    @Test
    public void userStateKeepsCommonParamsFromEngineAndSyncs() {
        StartupActivity activity = TestApp.start(true).get();
        activity.onGameLoaded();
        // A fresh install writes the default back and syncs it.
        assertEquals(UserState.defaultUserState, activity.readUserState());
        TestApp.idle(0);
        // The stored form adds pU false to the default, while the synced engine copy omits it.
        assertEquals("{\"hS\":0,\"l\":0,\"pU\":false}", storedState(activity));
        assertTrue(TestApp.sent().contains("_OnUserStateSynced({\"hS\":0,\"l\":0})"));

        GameCenterHelper.signIn();
        TestApp.idle(0);
        // With player1 signed in, the commit keeps acId and appends pU false and rId as
        // GP|player1. readUserState then returns only hS and l, dropping acId, pU and rId.
        activity.commitUserState("{\"hS\":5,\"l\":2,\"acId\":\"x\"}");
        assertEquals("{\"hS\":5,\"l\":2,\"acId\":\"x\",\"pU\":false,\"rId\":\"GP|player1\"}", storedState(activity));
        assertEquals("{\"hS\":5,\"l\":2}", activity.readUserState());
        activity.syncUserState();
        assertTrue(TestApp.sent().contains("_OnUserStateSynced({\"hS\":5,\"l\":2})"));

        // Text that is not JSON is stored and read back unchanged.
        activity.commitUserState("not json");
        assertEquals("not json", activity.readUserState());

        // A stored pU true is dropped from the read result, but it marks the local user as paying
        // and has the engine hide the remove-ads button.
        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("vessel_user_state", "{\"hS\":1,\"pU\":true}").commit();
        assertEquals("{\"hS\":1}", activity.readUserState());
        assertTrue(O7Vessel.getIsPayingUserLocal());
        assertTrue(TestApp.sent().contains("_HideRemoveAdsIAPButton()"));
    }

    @Test
    public void leaderboardWaitsForAgeGateThenSignsInOpensAndKeepsBestScore() {
        StartupActivity activity = TestApp.start(false).get();
        activity.showLeaderboard("lb1");
        TestApp.idle(0);
        // Before the age gate, showLeaderboard does not sign in.
        assertFalse(GameCenterHelper.isSignedIn());

        // Storing an empty provider list passes the gate, so the same call then signs in and opens
        // lb1.
        O7SDK.setGdprConsentProviders("[]");
        activity.showLeaderboard("lb1");
        TestApp.idle(0);
        assertTrue(TestApp.logs("GoogleGameCenter").contains("openLeaderboards lb1 signedIn true"));

        // Of 50 and 20, the larger score, 50, is kept. The Analytics entry ends in 1 while signed
        // in and 0 after sign-out.
        activity.submitLeaderboardScore("lb1", 50);
        activity.submitLeaderboardScore("lb1", 20);
        assertEquals(50, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getLong("vessel_leaderboard_score", 0));
        assertTrue(TestApp.logs("Analytics").contains("Leaderboard [lbid, lb1, gcuser, 1]"));

        GameCenterHelper.signOut();
        TestApp.idle(0);
        activity.submitLeaderboardScore("lb1", 10);
        assertTrue(TestApp.logs("Analytics").contains("Leaderboard [lbid, lb1, gcuser, 0]"));

        // After a sign-in the kept best score goes to the main leaderboard.
        GameCenterHelper.signIn();
        TestApp.idle(0);
        assertTrue(TestApp.logs("Analytics").contains("Leaderboard [lbid, main_leaderboard, gcuser, 1]"));
        final long[] score = new long[1];
        // The array is read right after getScore, so the callback must run synchronously here. The
        // main leaderboard holds 50, since submitScore keeps a score only if it is higher.
        GameCenterHelper.getScore("main_leaderboard", (success, result) -> score[0] = (Long) result);
        assertEquals(50, score[0]);
    }

    @Test
    public void signInChangeIsGuardedAndRemembered() {
        TestApp.start(true);
        // The first signIn starts a change and returns true, and a second call during that change
        // returns false. A signOut made mid-change leaves the player signed in after idle.
        assertTrue(GameCenterHelper.signIn());
        assertTrue(GameCenterHelper.getIsInProcessOfSignInChange());
        assertFalse(GameCenterHelper.signIn());
        GameCenterHelper.signOut();
        TestApp.idle(0);
        assertFalse(GameCenterHelper.getIsInProcessOfSignInChange());
        assertTrue(GameCenterHelper.isSignedIn());
        assertTrue(GameCenterHelper.getRememberedSignInStatus());

        // unlockAchievement logs full progress of 1.0, and incrementAchievement logs the given
        // fraction, 0.5.
        GameCenterHelper.unlockAchievement(7);
        GameCenterHelper.incrementAchievement(8, 1, 0.5f);
        assertTrue(TestApp.logs("GoogleGameCenter").contains("achievement 7 progress 1.0"));
        assertTrue(TestApp.logs("GoogleGameCenter").contains("achievement 8 progress 0.5"));

        GameCenterHelper.signOut();
        TestApp.idle(0);
        assertFalse(GameCenterHelper.isSignedIn());
        assertFalse(GameCenterHelper.getRememberedSignInStatus());
    }

    @Test
    public void signOutDropsQueuedLeaderboardAndZeroScoreIsNotSubmitted() {
        TestApp.start(true);
        GameCenterHelper.openLeaderboardAndPossiblySignIn("lb2");
        // After a queued open, firing event -500 leaves the player signed in, but lb2 is never
        // opened and nothing reaches Analytics.
        EventBus.getInstance().fireEvent(-500, null);
        TestApp.idle(0);
        assertTrue(GameCenterHelper.isSignedIn());
        assertFalse(TestApp.logs("GoogleGameCenter").contains("openLeaderboards lb2 signedIn true"));
        assertTrue(TestApp.logs("Analytics").isEmpty());
    }

    @Test
    public void engineCrashIsSavedAndShownOnceOnNextStart() {
        StartupActivity activity = TestApp.start(true).get();
        // A crash saved during a run shows no dialog at the time. The next start shows it once as
        // an AlertDialog with the name and trace joined by a newline.
        activity.saveAndSendStackTrace("NullReferenceException", "at Player.Jump()");
        assertNull(TestApp.showing(AlertDialog.class));

        TestApp.start(true);
        AlertDialog report = TestApp.showing(AlertDialog.class);
        String shown = ((TextView) report.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown.contains("NullReferenceException\nat Player.Jump()"));
        report.dismiss();

        // After the dismiss, a third start shows no report.
        TestApp.start(true);
        assertNull(TestApp.showing(AlertDialog.class));
    }
}
