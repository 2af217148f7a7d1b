package com.ixtenix.vessel;

import android.app.Dialog;
import android.os.Looper;

import com.ixtenix.o7sdk.O7SDK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does and reads what reached the engine stand-in.
 */
class TestApp {
    static ActivityController<StartupActivity> start(boolean ageGatePassed) {
        // Releases what an earlier test left held, so each test reads only its own messages.
        EngineMessageQueue.engineResumed();
        ShadowLog.clear();
        if (ageGatePassed) {
            O7SDK.setGdprConsentProviders("[]");
        }
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        idle(10);
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The engine messages sent, as "_Method(message)". */
    static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (String call : engineLog()) {
            if (call.startsWith("UnitySendMessage NativeInterface.")) {
                messages.add(call.substring("UnitySendMessage NativeInterface.".length()));
            }
        }
        return messages;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> engineLog() {
        return logs("UnityPlayer");
    }

    /** The last shown dialog of that class that is still showing, or null. */
    static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }
}
