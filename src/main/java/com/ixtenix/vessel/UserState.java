/*
 * Keeps the engine's user-state JSON string in the "prefs" shared preferences under
 * vessel_user_state, using the application context of the activity that ActivityTracker reports as
 * running. State can be written directly, through a one-slot queue (queueUserStateChange, then
 * commitQueuedState), or through setUserStateAndAddCommonParams, which adds paying and sign-in
 * fields. getUserStateWithoutCommonParams removes those fields again before the state goes back to
 * the engine.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserState {
    @Nullable
    static String getUserStateInternal() {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        // A missing key returns defaultUserState instead of null.
        return activity.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("vessel_user_state", defaultUserState);
    }
    @SuppressLint("ApplySharedPref")
    static void setUserStateInternal(String userState) {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        activity.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("vessel_user_state", userState).commit();
    }

    static void queueUserStateChange(String userStateToBeQueued) {
        // Only the latest queued string is kept. commitQueuedState writes it, or an empty string
        // if nothing was queued.
        mUserStateTemporary = userStateToBeQueued;
    }

    static void commitQueuedState() {
        setUserStateInternal(mUserStateTemporary);
    }

    static void setUserStateAndAddCommonParams(String userStateByImplementor) {
        String userStateExtended = userStateByImplementor;
        // If the input is not valid JSON, the exception is printed and the original string is
        // stored unchanged.
        try {
            JSONObject jObj = new JSONObject(userStateExtended);
            jObj.put("pU", O7Vessel.getIsPayingUserLocal());

            // rId is added only when a player id exists and the sign-in status is remembered. For
            // example, a player id of abc gives "GP|abc".
            if ((GameCenterHelper.getPlayerId() != null) && GameCenterHelper.getRememberedSignInStatus()) {
                jObj.put("rId", "GP|" + GameCenterHelper.getPlayerId());
            }
            userStateExtended = jObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setUserStateInternal(userStateExtended);
    }
    static String getUserStateWithoutCommonParams() {
        String userStateCleaned = getUserStateInternal();
        try {
            JSONObject jObj = new JSONObject(userStateCleaned);
            if (jObj.has("pU")) {
                // A true pU marks the user as paying before the field is dropped. Invalid JSON
                // returns the stored string as it is.
                if (jObj.getBoolean("pU")) {
                    O7Vessel.setPayingUserFromBE();
                }
                jObj.remove("pU");
            }
            if (jObj.has("rId")) {
                jObj.remove("rId");
            }
            if (jObj.has("acId")) {
                jObj.remove("acId");
            }
            userStateCleaned = jObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userStateCleaned;
    }
    private static String mUserStateTemporary = "";
    /**
     * Also the fallback when nothing is stored, and the value that readUserState compares against.
     */
    public static final String defaultUserState = "{\"hS\":0,\"l\":0}";
}
