/*
 * Robolectric tests of how StartupActivity hosts the engine player: the splash at start, engine
 * messages held until the game has loaded or while the activity is paused, lifecycle forwarding
 * and input dispatch. Each test starts through TestApp.start(true) and reads the engine's call
 * log, which holds player calls such as pause, resume, injectEvent and quit alongside the
 * UnitySendMessage lines that TestApp.sent filters out. onGameLoaded is the turning point: after
 * it, held messages go out and activity pauses reach the player.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void appStartShowsSplashOverEngineAndInitializesVessel() {
        ActivityController<StartupActivity> controller = TestApp.start(true);
        StartupActivity activity = controller.get();

        // The player view is the first child of the placeholder, and the debug and skip-ad buttons
        // start hidden.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(R.id.unityPlaceholder)).getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.btnDebugMenu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSkipNextRewardedAd).getVisibility());
        // The player is paused in onCreate and resumed by the splash's startLoading.
        assertEquals(Arrays.asList("pause", "resume"), TestApp.engineLog());
        SplashViewDialog splash = TestApp.showing(SplashViewDialog.class);
        // Splash progress is 30 right after start.
        assertEquals(30, ((ProgressBar) splash.findViewById(R.id.pbSplashProgress)).getProgress());
        assertNull(TestApp.showing(GdprConsentIbaProvidersDialog.class));

        // The callbacks and the banner placeholder reach O7Vessel.
        activity.showBanners();
        // showBanners adds exactly one child to the banner container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.main_banner_view)).getChildCount());
        activity.onGameLoaded();
        assertTrue(TestApp.sent().contains("_OnConfigurationStateChanged(true)"));

        // The skip-ad button becomes visible only after a pause and resume following the prefs
        // write, so the flag is read again on resume.
        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("skipRewardedVideoOption", true).commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSkipNextRewardedAd).getVisibility());
    }

    @Test
    public void splashFollowsEngineUntilGameLoadedThenHeldNewsAndMessagesGoOut() {
        StartupActivity activity = TestApp.start(true).get();
        SplashViewDialog splash = TestApp.showing(SplashViewDialog.class);

        activity.setSplashViewTipText("Jump higher");
        activity.setSplashViewProgress(80);
        assertEquals("Jump higher", ((TextView) splash.findViewById(R.id.tvSplashTip)).getText().toString());
        assertEquals(80, ((ProgressBar) splash.findViewById(R.id.pbSplashProgress)).getProgress());

        activity.onManualNewsReady("/news/old.zip");
        activity.onManualNewsReady("/news/new.zip");
        // Both news paths are held before the game loads, so nothing is sent yet.
        assertTrue(TestApp.sent().isEmpty());

        activity.onGameLoaded();
        assertFalse(splash.isShowing());
        // On load the configuration message goes out first, followed only by the newer news path:
        // a later onManualNewsReady replaces an earlier one while they wait.
        assertEquals(Arrays.asList("_OnConfigurationStateChanged(true)", "_OnManualNewsReady(/news/new.zip)"), TestApp.sent());
        activity.onManualNewsReady("/news/later.zip");
        // After load, news is sent at once and becomes the third message.
        assertEquals("_OnManualNewsReady(/news/later.zip)", TestApp.sent().get(2));
    }

    @Test
    public void messagesWaitWhileEnginePausedAndActivityPauseReachesGameOnlyOnceLoaded() {
        ActivityController<StartupActivity> controller = TestApp.start(true);
        StartupActivity activity = controller.get();

        // Before the game has loaded, the activity's pause and resume leave the player alone.
        controller.pause().resume();
        assertEquals(Arrays.asList("pause", "resume"), TestApp.engineLog());

        activity.onGameLoaded();
        // Paused after load, the two close callbacks are held. The engine log reads pause, resume,
        // the configuration message and then pause at index 3.
        controller.pause();
        activity.onManualNewsClosed();
        activity.onSettingsMenuClosed();
        assertEquals(Arrays.asList("_OnConfigurationStateChanged(true)"), TestApp.sent());
        assertEquals("pause", TestApp.engineLog().get(3));

        controller.resume();
        // On resume the held messages go out in the order they were called, and a player resume is
        // logged after index 3.
        assertEquals(Arrays.asList("_OnConfigurationStateChanged(true)", "_OnManualNewsClosed()", "_OnSettingsMenuClosed()"),
                TestApp.sent());
        assertTrue(TestApp.engineLog().contains("resume") && TestApp.engineLog().lastIndexOf("resume") > 3);
    }

    @Test
    public void inputAndWindowEventsReachEngineAndDestroyQuitsIt() {
        ActivityController<StartupActivity> controller = TestApp.start(true);
        StartupActivity activity = controller.get();
        long now = SystemClock.uptimeMillis();

        // A KeyEvent built from a character string has ACTION_MULTIPLE.
        activity.dispatchKeyEvent(new KeyEvent(now, "abc", 0, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 2, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 3, 4, 0));
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(false);
        // Pause, stop and destroy end with quit as the last engine call.
        controller.pause().stop().destroy();

        int injected = 0;
        for (String call : TestApp.engineLog()) {
            injected += call.startsWith("injectEvent") ? 1 : 0;
        }
        // The multiple-key event, the key-up, the touch and the generic motion; not the key-down.
        assertEquals(4, injected);
        assertTrue(TestApp.engineLog().contains("windowFocusChanged false"));
        assertNotNull(findStartingWith("configurationChanged"));
        assertEquals("quit", TestApp.engineLog().get(TestApp.engineLog().size() - 1));
    }

    /**
     * Returns the first engine-log entry that starts with the prefix, or null, so the check does
     * not depend on the text after the prefix.
     */
    private static String findStartingWith(String prefix) {
        for (String call : TestApp.engineLog()) {
            if (call.startsWith(prefix)) {
                return call;
            }
        }
        return null;
    }
}
