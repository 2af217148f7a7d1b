/*
 * Logs lifecycle calls, input and engine messages where Unity's player runs and renders the game;
 * injectEvent reports every event as handled without delivering it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the game engine's player, which cannot run here: a plain coloured view that logs
 * what the activity hands it and the messages sent to the engine.
 */
public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnityPlayer";
    public static Activity currentActivity;
    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.rgb(40, 120, 60));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    public Bundle getSettings() {
        return settings;
    }

    public View getView() {
        return this;
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void quit() {
        Log.d(TAG, "quit");
    }

    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }

    public void configurationChanged(Configuration configuration) {
        Log.d(TAG, "configurationChanged " + configuration);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }
}
