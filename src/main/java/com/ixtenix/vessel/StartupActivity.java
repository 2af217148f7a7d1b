/*
 * Hosts the Unity engine view inside an Android activity and connects it with the O7Vessel layer.
 * onCreate builds the UnityPlayer and leaves it paused, and the first onResume schedules
 * initializeVessel, whose splash callback resumes the engine. Methods marked @EngineCallback are
 * meant to be called from the engine side, and most of them move onto the UI thread before calling
 * O7Vessel. The O7VesselCallbacks overrides go the other way, turning native events into string
 * messages for the engine's NativeInterface object through EngineMessageQueue. Shared flags track
 * whether the game has loaded, whether settings or a rewarded video are showing, and whether the
 * next rewarded video should be skipped.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtenix.R;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.exceptions.EngineException;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7Application;
import com.ixtenix.o7sdk.O7SDK;
import com.unity3d.player.UnityPlayer;

public class StartupActivity extends Activity implements O7VesselCallbacks {
    /**
     * Set by onGameLoaded. Until then, onManualNewsReady stores the news path here instead of
     * forwarding it.
     */
    private boolean mGameLoaded;
    /**
     * Zip location of manual news that arrived before the game loaded. onGameLoaded sends it once
     * and then resets it to null.
     */
    private String mManualNewsPath;
    /**
     * True from showSettings until onSettingsMenuClosed. showRateThisAppMaybe does nothing while
     * it is set.
     */
    private boolean mSettingsShowing;
    /**
     * Set when a rewarded video starts, real or skipped. onFullpageAdvertClosed forwards a
     * rewarded close only while this is true and then clears it, so each show reports at most one
     * close.
     */
    private boolean mRewardedVideoShowing;
    protected UnityPlayer mUnityPlayer;
    /**
     * Debug button whose background turns green while a skip is armed and red once the skip is
     * used.
     */
    private Button btnSkipNextRewardedAd;
    /**
     * Armed by the skip button. While true, isRewardedVideoLoaded reports true and
     * showRewardedVideo simulates a rewarded watch instead of showing an ad.
     */
    private boolean mShouldSkipNextRewardedVideo;
    /**
     * Becomes true near the end of initializeVessel. onPause and onResume use it to choose between
     * forwarding lifecycle calls and scheduling the first initialization.
     */
    private boolean _vesselInitialized;


    // <editor-fold desc="Lifecycle">
    public StartupActivity() {

        mGameLoaded = false;
        mManualNewsPath = null;
        mSettingsShowing = false;
        mRewardedVideoShowing = false;
        btnSkipNextRewardedAd = null;
        mShouldSkipNextRewardedVideo = false;
        _vesselInitialized = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start time for the startup duration that is logged once the engine view is attached and
        // paused.
        long t_start = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        enableImmersiveMode();

        // Immersive mode is reapplied whenever system UI visibility changes, so the bars hide
        // again after the system shows them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                enableImmersiveMode();
            }
        });

        // 1 create Unity Player
        try {
            // Any failure from the player constructor, Errors included, is wrapped so the activity
            // stops with a clear message instead of going on with a null player.
            mUnityPlayer = new UnityPlayer(this);
        } catch (Throwable t) {
            throw new RuntimeException("Could not create the engine player", t);
        }

        // Hide status bar if needed
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            // Fullscreen is applied unless the player settings hold hide_status_bar as false. A
            // missing key counts as true.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        // 3 setup content view and add Unity view into it
        setContentView(R.layout.main);
        getWindow().takeSurface(null);

        ((ViewStub) findViewById(R.id.sceneViewStub)).inflate();
        ((RelativeLayout) findViewById(R.id.unityPlaceholder)).addView(mUnityPlayer.getView());

        // 4 give focus to Unity view
        mUnityPlayer.requestFocus();

        // The engine stays paused until the splash view's startLoading callback in
        // initializeVessel resumes it.
        mUnityPlayer.pause();

        Logger.debug("TIMING", "startup time ms: " + (System.currentTimeMillis() - t_start));

        final Button btnDebugMenu = findViewById(R.id.btnDebugMenu);
        // The debug menu button is made visible only when AppConfig.RC is false. The click handler
        // is attached either way.
        if (!AppConfig.RC) {

            btnDebugMenu.setVisibility(View.VISIBLE);
        }
        btnDebugMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdsDebugMenu();
            }
        });
        // Whether this button is visible is decided again on every onResume from a stored
        // preference.
        btnSkipNextRewardedAd = findViewById(R.id.btnSkipNextRewardedAd);
        btnSkipNextRewardedAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipNextRewardedVideo();
            }
        });
        Logger.debug("VesselSDK", "Fresh app start!");

    }

    /**
     * Runs once, posted from the first onResume. The splash is shown first, and its startLoading
     * callback is what finally resumes the paused engine.
     */
    private void initializeVessel() {

        O7Vessel.showSplashView(true, new SplashViewDialog.SplashViewCallbacks() {

            @Override
            public void startLoading() {

                mUnityPlayer.resume();
            }
        });
        FrameLayout bannerFrameLayout = findViewById(R.id.main_banner_view);

        // init comes before registering callbacks and the banner placeholder. O7Vessel.onResume is
        // called by hand because this activity's own onResume ran before Vessel existed.
        O7Vessel.init(this);
        O7Vessel.setVesselCallbacks(StartupActivity.this);
        O7Vessel.setBannerPlaceholder(bannerFrameLayout);
        O7Vessel.onResume(this);
        O7Vessel.VERSION_NAME = "1.2.0.107";
        // From here on, onPause and onResume forward lifecycle calls instead of scheduling another
        // initialization.
        _vesselInitialized = true;
        O7Vessel.startLoadingRewardedVideo();
        StartupApplication.getTopExceptionHandler().checkAndShowStackTrace(ActivityTracker.getInstance().getCurrentRunningActivity());
        // Starting splash progress, which the engine can raise later through
        // setSplashViewProgress.
        O7Vessel.setSplashViewProgress(30);
        O7Vessel.setSplashViewTipText("");
    }

    @Override
    protected void onDestroy() {
        Logger.debug("");

        // The engine is quit before the activity runs its own teardown in super.onDestroy.
        mUnityPlayer.quit();
        Logger.debug("mUnityPlayer quit");
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("KeyEvent = " + event);
        // Only ACTION_MULTIPLE events, such as repeated keys or character strings, go straight to
        // the engine. Other actions take the normal dispatch path, where onKeyUp forwards
        // releases.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug("hasFocus = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Generic motion, such as joystick or mouse input, is also passed straight to the engine.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // </editor-fold>

    // <editor-fold desc="O7Vessel Callback">
    protected void enableImmersiveMode() {

        // Applies only on KitKat (API 19) and above. It is called from onCreate, from the
        // visibility listener and on each onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            com.ixtenix.funnetworks.util.Util.enableImmersiveMode(this);

            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before initialization there is no Vessel state to pause.
        if (_vesselInitialized) {
            O7Vessel.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The skip option is read again on every resume, so the skip button shows or hides
        // according to the current preference value, which defaults to false.
        SharedPreferences prefs = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean skipRewardedVideoOptionEnabled = prefs.getBoolean("skipRewardedVideoOption", false);

        if (skipRewardedVideoOptionEnabled && btnSkipNextRewardedAd != null) {
            btnSkipNextRewardedAd.setVisibility(View.VISIBLE);
        } else {
            btnSkipNextRewardedAd.setVisibility(View.GONE);
        }
        // After the first initialization, each resume forwards the lifecycle to O7Vessel and
        // requests a rewarded video load.
        if (_vesselInitialized) {
            O7Vessel.onResume(this);

            // Trigger rewarded video load
            O7Vessel.startLoadingRewardedVideo();
        }
        else {

            // First start: initialize Vessel after a short delay
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    // onResume runs on the UI thread, so this handler posts to the main looper and
                    // runOnUiThread calls initializeVessel at once. The 10 ms delay only lets
                    // onResume finish first.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initializeVessel();
                        }
                    });
                }
            }, 10);
        }
        // Reapplied on each resume because coming back from another activity can bring the system
        // bars back.
        enableImmersiveMode();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to O7Vessel after the normal handling.
        O7Vessel.onActivityResult(this, requestCode, resultCode, data);
    }



    // </editor-fold>

    // <editor-fold desc="Rewarded video + debug">


    public static void showAdsDebugMenu() {
        // Static, so it starts the Preferences screen from UnityPlayer.currentActivity rather than
        // from this instance.
        Intent preferenceActivity = new Intent(UnityPlayer.currentActivity, Preferences.class);
        UnityPlayer.currentActivity.startActivity(preferenceActivity);
    }

    private void skipNextRewardedVideo() {
        // Arms the skip. The next showRewardedVideo uses it up, clears the flag and turns the
        // button red.
        mShouldSkipNextRewardedVideo = true;
        btnSkipNextRewardedAd.setBackgroundColor(Color.GREEN);
    }

    // </editor-fold>

    // <editor-fold desc="C#->Java calling">
    @EngineCallback
    public void setSplashViewTipText(final String tipText) {

        // The call is posted with runOnUiThread so O7Vessel runs on the UI thread whichever thread
        // the engine calls from. The same pattern repeats in most callbacks below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.setSplashViewTipText(tipText);
            }
        });
    }

    @EngineCallback
    public void setSplashViewProgress(final int progress) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.setSplashViewProgress(progress);
            }
        });
    }

    @EngineCallback
    public void onGameLoaded() {

        // The flag is set at once on the calling thread. News that arrives after this point is
        // forwarded directly, while a path stored earlier is sent by the posted block.
        mGameLoaded = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // News that arrived before the game loaded is delivered exactly once, then the
                // path is cleared.
                if (mManualNewsPath != null) {
                    EngineMessageQueue.sendMessage("NativeInterface", "_OnManualNewsReady", mManualNewsPath);
                    mManualNewsPath = null;
                }
                O7Vessel.onGameLoaded();
                // Marks the engine as running in the message queue, the same state resumeGame
                // sets.
                EngineMessageQueue.engineResumed();
            }
        });
    }

    @EngineCallback
    public void showBanners() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.showBanners(StartupActivity.this);
            }
        });
    }

    @EngineCallback
    public void showSettings() {
        // Set on the calling thread before the screen opens, so a showRateThisAppMaybe that
        // follows right away is already suppressed.
        mSettingsShowing = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.showSettingsScreen();
            }
        });
    }

    @EngineCallback
    public void hideBanners() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.hideBanners();
            }
        });
    }

    @EngineCallback
    public void showManualNews() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.startShowingManualNews(StartupActivity.this);
            }
        });
    }

    @EngineCallback
    public void performRemoveAdsIAP() {
        Logger.debug("VesselSDK", "performRemoveAdsIAP");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.performRemoveAdsIap();
            }
        });
    }

    @EngineCallback
    public void showRateThisAppMaybe() {

        // While settings are open, the rate prompt is dropped rather than deferred.
        if (!mSettingsShowing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    O7Vessel.startShowingRateThisApp();
                }
            });
        }
    }

    @EngineCallback
    public void showInterstitial() {
        Logger.debug("VesselSDK", "showInterstitial()");

        // Skip the interstitial while a Game Center sign-in change is in progress
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread when the show happens. During a sign-in change the
                // request is dropped and only logged.
                if (GameCenterHelper.getIsInProcessOfSignInChange()) {
                    Logger.debug("VesselSDK", "showInterstitial(), will not show because game center sign-in popup will be shown instead.");
                }
                else {
                    O7Vessel.showNewsOrInterstitial();
                }
            }
        });

    }



    @EngineCallback
    public void fetchRewardedVideo() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only logs. Rewarded loading is started from initializeVessel, onResume and
                // onConfigurationStateChanged.
                Logger.debug("VesselSDK", "fetchRewardedVideo()");
            }
        });
    }

    @EngineCallback
    public boolean isRewardedVideoLoaded() {
        boolean rewardedVideoLoaded;
        // The answer returns synchronously to the engine. With a skip armed it reports true
        // without asking O7Vessel, so the game offers the video even when no ad is loaded.
        if (mShouldSkipNextRewardedVideo) {
            rewardedVideoLoaded = true;
        } else {
            rewardedVideoLoaded = O7Vessel.isRewardedVideoLoaded();
            // The provider identifier is logged, or NONE when it is null.
            Logger.debug("VesselSDK", "isRewardedVideoLoaded() -> " + rewardedVideoLoaded + ", provider -> " + (O7SDK.getRewardedVideos().getProviderBEIdentifier() != null ? O7SDK.getRewardedVideos().getProviderBEIdentifier() : "NONE"));
        }
        return rewardedVideoLoaded;
    }

    @EngineCallback
    public void showRewardedVideo() {
        // On the real path the showing flag is set on the UI thread just before the video starts,
        // so the later close callback gets forwarded.
        if (!mShouldSkipNextRewardedVideo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("VesselSDK", "showRewardedVideo()");
                    mRewardedVideoShowing = true;
                    O7Vessel.startShowingRewardedVideo();
                }
            });
        } else {//HERE WE HAVE SKIP MECHANISM FOR REWARDED VIDEOS
            // On the skip path, after 500 ms on the main looper, the code marks a video as
            // showing, disarms the skip and reports a rewarded close with the reward granted.
            // onFullpageAdvertClosed then forwards that close because the flag is set.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    Logger.debug("VesselSDK", "showRewardedVideo() : SKIP THIS VIDEO AND SIMULATE SUCCESSFUL WATCH!");
                    mRewardedVideoShowing = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShouldSkipNextRewardedVideo = false;
                            btnSkipNextRewardedAd.setBackgroundColor(Color.RED);
                            onFullpageAdvertClosed(true, true);
                        }
                    });
                }
            }, 500);
        }
    }

    @EngineCallback
    public String getUdidHash() {

        // Returned synchronously, with no switch to the UI thread.
        return O7Vessel.getUDIDHash();
    }

    @EngineCallback
    public void commitUserState(final String json) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Logger.debug("VesselSDK", "commitUserState");
                O7Vessel.commitUserState(json);
            }
        });
    }

    @EngineCallback
    public String readUserState() {
        Logger.debug("VesselSDK", "readUserState");
        final String userState = O7Vessel.readUserState();
        // When O7Vessel returns exactly the default state, that state is committed and a sync is
        // requested on the UI thread. The caller still gets the default string at once.
        if (userState.equals(UserState.defaultUserState)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commitUserState(userState);
                    syncUserState();
                }
            });
        }
        return userState;
    }

    @EngineCallback
    public void syncUserState() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Logger.debug("VesselSDK", "syncUserState");
                O7Vessel.syncUserState();
            }
        });
    }

    @EngineCallback
    public void openFacebookPage() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.openFacebookPage();
            }
        });
    }

    @EngineCallback
    public void showLeaderboard(final String leaderboardId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.showLeaderboard(leaderboardId);
            }
        });
    }

    @EngineCallback
    public void submitLeaderboardScore(final String leaderboardId, final long userScore) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.submitLeaderboardScore(leaderboardId, userScore);
            }
        });
    }

    @EngineCallback
    public boolean getMusicEnabled() {

        // Read directly from SettingsViewDialog, with no switch to the UI thread.
        return SettingsViewDialog.getMusicEnabled();
    }

    @EngineCallback
    public boolean getSfxEnabled() {

        return SettingsViewDialog.getSfxEnabled();
    }

    @EngineCallback
    public void retrieveIapPrices() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                O7Vessel.retrieveIapPrices();
            }
        });
    }

    @EngineCallback
    public void saveAndSendStackTrace(String message, String stacktrace) {

        // The engine's message and stack trace are wrapped in an EngineException and handed to the
        // top uncaught-exception handler on the current thread.
        EngineException ex = EngineException.getEngineException(message, stacktrace);
        O7Application.getTopExceptionHandler().uncaughtException(Thread.currentThread(), ex);
    }

    @EngineCallback
    public boolean isAgeGatePassed() {

        return O7SDK.isAgeGatePassed();
    }

    @EngineCallback
    public void addEvent(String eventId, String groupId, String param1, String param2, Long param3, Long param4, String param5, final Long res, String data, boolean isOnDemand) {

        // Passed straight through. The Long parameters are objects, so numeric values can be null.
        O7SDK.addEvent(eventId, groupId, param1, param2, param3, param4, param5, res, data, isOnDemand);
    }

    // </editor-fold>

    // <editor-fold desc="Java->C# Messaging">
    @Override
    public void onRewardedVideoStateChanged(boolean isReadyToShow) {

        // Booleans are sent as the text "true" or "false".
        EngineMessageQueue.sendMessage("NativeInterface", "_OnRewardedVideoStateChanged", Boolean.toString(isReadyToShow));
    }

    @Override
    public void onConfigurationStateChanged(boolean configurationIsAvailable) {
        EngineMessageQueue.sendMessage("NativeInterface", "_OnConfigurationStateChanged", Boolean.toString(configurationIsAvailable));
        // Every configuration state change also requests a rewarded video load.
        O7Vessel.startLoadingRewardedVideo();
    }

    @Override
    public void onManualNewsClosed() {

        EngineMessageQueue.sendMessage("NativeInterface", "_OnManualNewsClosed", "");
    }

    @Override
    public void onAutomaticNewsClosed() {

        EngineMessageQueue.sendMessage("NativeInterface", "_OnAutomaticNewsClosed", "");
    }

    @Override
    public void onFullpageAdvertClosed(boolean isRewardedVideo, boolean shouldGiveReward) {

        // Closes of interstitials are only logged and never reach the engine.
        if (!isRewardedVideo) {

            Logger.debug("VesselSDK", "onFullpageAdvertClosed -> will not forward, as we are not forwarding this for interstitials to Unity.");
        } else {
            Logger.debug("VesselSDK", "onFullpageAdvertClosed -> isRewardedVideo:" + Boolean.toString(isRewardedVideo) + ";shouldGiveReward:" + Boolean.toString(shouldGiveReward));
            // The payload reads like "isRewardedVideo:true;shouldGiveReward:false". Clearing the
            // flag means a repeated close for the same show is ignored.
            if (mRewardedVideoShowing) {
                EngineMessageQueue.sendMessage("NativeInterface", "_OnFullpageAdvertClosed", "isRewardedVideo:" + Boolean.toString(isRewardedVideo) + ";shouldGiveReward:" + Boolean.toString(shouldGiveReward));
                mRewardedVideoShowing = false;
            }
        }
    }

    @Override
    public void onUserStateSynced() {
        // The engine receives the stored state with the common parameters removed. Reading it can
        // also mark the user as paying.
        EngineMessageQueue.sendMessage("NativeInterface", "_OnUserStateSynced", UserState.getUserStateWithoutCommonParams());
    }

    @Override
    public void onSettingsMenuClosed() {

        mSettingsShowing = false;
        EngineMessageQueue.sendMessage("NativeInterface", "_OnSettingsMenuClosed", "");
    }

    @Override
    public void onManualNewsReady(String zipLocation) {
        // Before the game loads, only the latest path is kept, and an earlier unsent path is
        // overwritten.
        if (!mGameLoaded) {
            mManualNewsPath = zipLocation;
        } else {
            EngineMessageQueue.sendMessage("NativeInterface", "_OnManualNewsReady", zipLocation);
        }
    }

    @Override
    public void hideRemoveAdsIAPButton() {

        EngineMessageQueue.sendMessage("NativeInterface", "_HideRemoveAdsIAPButton", "");
    }

    @Override
    public void onIapPricesRetrieved(String json) {

        EngineMessageQueue.sendMessage("NativeInterface", "_OnIapPricesRetrieved", json);
    }

    @Override
    public void pauseGame() {

        // Pauses both the player and the message queue's engine state. resumeGame undoes both.
        mUnityPlayer.pause();
        EngineMessageQueue.enginePaused();
    }

    @Override
    public void resumeGame() {

        mUnityPlayer.resume();
        EngineMessageQueue.engineResumed();
    }
    // </editor-fold>
}
