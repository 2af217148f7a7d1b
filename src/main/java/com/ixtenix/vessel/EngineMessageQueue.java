package com.ixtenix.vessel;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds engine messages while the engine is paused (it starts paused) and delivers them in order
 * once it resumes. While resumed, messages go out at once.
 */
public class EngineMessageQueue {
    private static final List<String[]> mHeldMessages = new ArrayList<>();
    private static boolean mEnginePaused = true;

    public static synchronized void sendMessage(String object, String method, String message) {
        if (mEnginePaused) {
            mHeldMessages.add(new String[]{object, method, message});
        } else {
            UnityPlayer.UnitySendMessage(object, method, message);
        }
    }

    public static synchronized void enginePaused() {
        mEnginePaused = true;
    }

    public static synchronized void engineResumed() {
        mEnginePaused = false;
        for (String[] held : mHeldMessages) {
            UnityPlayer.UnitySendMessage(held[0], held[1], held[2]);
        }
        mHeldMessages.clear();
    }
}
