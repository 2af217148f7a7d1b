/*
 * Static bridge between the game and the SDK that keeps the activity, the game's callbacks, the
 * banner container and the splash dialog in fields shared by every method. init must run first,
 * and setVesselCallbacks must be called before the task init posts runs, since that task and most
 * SDK listeners report through mCallbacks. mGameLoaded, set by onGameLoaded, gates pause and
 * resume calls to the game. Full-page views wrap their close listeners so the game stays paused
 * while they show. Paying status, the install id and the best leaderboard score live in the
 * "prefs" shared preferences.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The game's facade to the SDK: splash, consent, ads, news, store, user state and leaderboards.
 * Events go back to the game through O7VesselCallbacks.
 */
@SuppressLint("ApplySharedPref")
public class O7Vessel {
    /**
     * Log tag for the debug lines written here.
     */
    private static final String TAG = "VesselSDK";
    private static final String REMOVE_ADS_ITEM = "remove_ads";
    /**
     * The items retrieveIapPrices puts into its JSON, one key each.
     */
    private static final String[] IAP_ITEMS = {REMOVE_ADS_ITEM};
    public static String VERSION_NAME = "";

    /**
     * Set by init and used for full-page views, dialogs and links. prefs() and the splash use the
     * activity ActivityTracker last saw instead.
     */
    private static Activity mActivity;
    private static O7VesselCallbacks mCallbacks;
    private static FrameLayout mBannerPlaceholder;
    private static SplashViewDialog mSplashView;
    /**
     * False from init until onGameLoaded; while false, pause and resume requests are not passed to
     * the game.
     */
    private static boolean mGameLoaded;

    // <editor-fold desc="Lifecycle">
    public static void init(final Activity activity) {
        mActivity = activity;
        // A new game starts: it is not loaded, and its messages wait for onGameLoaded.
        mGameLoaded = false;
        EngineMessageQueue.enginePaused();
        GameCenterHelper.onCreate();
        // With the age gate passed, the consent dialog is skipped and configuration is reported
        // from the main looper. Otherwise the providers dialog opens and init itself reports
        // nothing.
        if (O7SDK.isAgeGatePassed()) {
            // The callbacks are set after init returns, so the work runs from the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    allInitialViewsCompletedWork();
                }
            });
        } else {
            GdprConsentIbaProvidersDialog providersDialog = new GdprConsentIbaProvidersDialog(activity);
            providersDialog.setMode(1);
            providersDialog.show();
        }
    }

    /**
     * Reports that configuration is available, then passes the path of any ready news item to the
     * game. Needs mCallbacks to be set.
     */
    public static void allInitialViewsCompletedWork() {
        mCallbacks.onConfigurationStateChanged(true);
        String newsPath = O7SDK.getReadyNewsPath(mActivity);
        if (newsPath != null) {
            mCallbacks.onManualNewsReady(newsPath);
        }
    }

    public static void setVesselCallbacks(O7VesselCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public static void setBannerPlaceholder(FrameLayout bannerPlaceholder) {
        mBannerPlaceholder = bannerPlaceholder;
    }

    /**
     * The activity argument is unused; only the game's pause state is affected, and only once the
     * game has loaded.
     */
    public static void onPause(Activity activity) {
        pauseGame();
    }

    /**
     * As with onPause, the activity is unused and the call is dropped before onGameLoaded.
     */
    public static void onResume(Activity activity) {
        resumeGame();
    }

    /**
     * Until the game has loaded, the splash drives the player and the message queue waits.
     */
    private static void pauseGame() {
        if (mGameLoaded) {
            mCallbacks.pauseGame();
        }
    }

    private static void resumeGame() {
        if (mGameLoaded) {
            mCallbacks.resumeGame();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No stand-in starts an activity for a result.
        Logger.debug(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
    // </editor-fold>

    // <editor-fold desc="Splash">
    public static void showSplashView(boolean showSplash, SplashViewDialog.SplashViewCallbacks callbacks) {
        // With showSplash false, no dialog is made and loading starts at once. With true, loading
        // starts from the dialog's show listener, so it begins only after the splash is on screen.
        if (showSplash) {
            mSplashView = new SplashViewDialog(ActivityTracker.getInstance().getCurrentRunningActivity(), callbacks);
            mSplashView.show();
        } else {
            callbacks.startLoading();
        }
    }

    public static void setSplashViewProgress(int progress) {
        // Progress and tip updates are dropped when no splash exists, for example after
        // onGameLoaded or when showSplash was false.
        if (mSplashView != null) {
            mSplashView.setProgress(progress);
        }
    }

    public static void setSplashViewTipText(String tipText) {
        if (mSplashView != null) {
            mSplashView.setTipText(tipText);
        }
    }

    public static void onGameLoaded() {
        // Set before the dismissal so that pause and resume requests reach the game from here on.
        mGameLoaded = true;
        if (mSplashView != null) {
            mSplashView.dismiss();
            // Cleared so later progress and tip calls become no-ops.
            mSplashView = null;
        }
    }
    // </editor-fold>

    // <editor-fold desc="Ads and news">
    public static void showBanners(Activity activity) {
        // Paying users get no banner, and without a placeholder there is nowhere to put one.
        if (getIsPayingUserLocal() || mBannerPlaceholder == null) {
            return;
        }
        // The banner view is created once and reused; later calls only make the placeholder
        // visible again.
        if (mBannerPlaceholder.getChildCount() == 0) {
            mBannerPlaceholder.addView(O7SDK.createBanner(activity));
        }
        mBannerPlaceholder.setVisibility(View.VISIBLE);
    }

    public static void hideBanners() {
        if (mBannerPlaceholder != null) {
            mBannerPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the game until the full-page view that gets the returned listener closes.
     */
    private static O7SDK.FullpageListener pauseGameWhileShowing(final O7SDK.FullpageListener onClosed) {
        // The pause happens when the wrapper is built, which each caller does right before handing
        // it to the SDK.
        pauseGame();
        return new O7SDK.FullpageListener() {
            @Override
            public void onClosed(boolean watchedToEnd) {
                // Resuming first means the game is running again by the time the caller's listener
                // hears of the close.
                resumeGame();
                onClosed.onClosed(watchedToEnd);
            }
        };
    }

    public static void showNewsOrInterstitial() {
        // A ready news item takes the place of the interstitial. Its close is reported as
        // automatic news closed, while an ad's close calls onFullpageAdvertClosed(false, false).
        if (O7SDK.getReadyNewsPath(mActivity) != null) {
            O7SDK.showFullpage(mActivity, "News", pauseGameWhileShowing(new O7SDK.FullpageListener() {
                @Override
                public void onClosed(boolean watchedToEnd) {
                    mCallbacks.onAutomaticNewsClosed();
                }
            }));
        } else {
            O7SDK.showFullpage(mActivity, "Ad", pauseGameWhileShowing(new O7SDK.FullpageListener() {
                @Override
                public void onClosed(boolean watchedToEnd) {
                    mCallbacks.onFullpageAdvertClosed(false, false);
                }
            }));
        }
    }

    public static void startShowingManualNews(Activity activity) {
        // Without ready news nothing shows and the game gets no callback, only a debug log line.
        if (O7SDK.getReadyNewsPath(activity) == null) {
            Logger.debug(TAG, "startShowingManualNews: no news is ready");
            return;
        }
        O7SDK.showFullpage(activity, "News", pauseGameWhileShowing(new O7SDK.FullpageListener() {
            @Override
            public void onClosed(boolean watchedToEnd) {
                mCallbacks.onManualNewsClosed();
            }
        }));
    }

    public static void startLoadingRewardedVideo() {
        // The load callback reports the loaded state as it then stands, so a failed load is
        // reported as false.
        O7SDK.getRewardedVideos().load(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onRewardedVideoStateChanged(isRewardedVideoLoaded());
            }
        });
    }

    public static boolean isRewardedVideoLoaded() {
        return O7SDK.getRewardedVideos().isLoaded();
    }

    public static void startShowingRewardedVideo() {
        // With nothing loaded, the game still gets a rewarded close with no reward, so it is not
        // left waiting for a video.
        if (!isRewardedVideoLoaded()) {
            mCallbacks.onFullpageAdvertClosed(true, false);
            return;
        }
        O7SDK.getRewardedVideos().show(mActivity, pauseGameWhileShowing(new O7SDK.FullpageListener() {
            @Override
            public void onClosed(boolean watchedToEnd) {
                mCallbacks.onFullpageAdvertClosed(true, watchedToEnd);
                // Another video starts loading after each close, whether or not it was watched to
                // the end.
                startLoadingRewardedVideo();
            }
        }));
    }
    // </editor-fold>

    // <editor-fold desc="Store">
    public static void performRemoveAdsIap() {
        // Only a successful purchase marks the user as paying; an unsuccessful one changes
        // nothing.
        O7SDK.getStore().purchase(mActivity, REMOVE_ADS_ITEM, new O7SDK.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String itemId, boolean purchased) {
                if (purchased) {
                    setPayingUser();
                }
            }
        });
    }

    public static void retrieveIapPrices() {
        JSONObject prices = new JSONObject();
        try {
            // Each item maps to the store's price string, for example {"remove_ads":"0.99 EUR"} in
            // the tests.
            for (String item : IAP_ITEMS) {
                prices.put(item, O7SDK.getStore().getPrice(item));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The prices are sent even if a JSONException stopped the loop, holding the items put so
        // far.
        mCallbacks.onIapPricesRetrieved(prices.toString());
    }

    /**
     * Reads through the activity ActivityTracker last saw, so an activity must have been created
     * first.
     */
    static SharedPreferences prefs() {
        return ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static boolean getIsPayingUserLocal() {
        return prefs().getBoolean("vessel_paying_user", false);
    }

    public static void setPayingUserFromBE() {
        // Same effect as a completed purchase: the flag is stored, banners hide and the game is
        // told to hide its button.
        setPayingUser();
    }

    private static void setPayingUser() {
        // commit writes synchronously, so the flag is stored before the banners hide.
        prefs().edit().putBoolean("vessel_paying_user", true).commit();
        hideBanners();
        // The null check lets this run before the game has set its callbacks.
        if (mCallbacks != null) {
            mCallbacks.hideRemoveAdsIAPButton();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Rate, Facebook, settings">
    public static void startShowingRateThisApp() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.rate_this_app_title)
                .setMessage(R.string.rate_this_app_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.navigateToUrl(mActivity, "market://details?id=" + mActivity.getPackageName());
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public static void openFacebookPage() {
        Util.navigateToUrl(mActivity, mActivity.getString(R.string.facebook_page_url));
    }

    public static void showSettingsScreen() {
        SettingsViewDialog settingsViewDialog = new SettingsViewDialog(mActivity);
        // Fires on every dismissal, including the close button, which calls cancel, and the back
        // key.
        settingsViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCallbacks.onSettingsMenuClosed();
            }
        });
        settingsViewDialog.show();
    }

    /**
     * An MD5 hash of an id made once per install and kept in "prefs".
     */
    public static String getUDIDHash() {
        // The id is made on the first call and committed, so every later call hashes the same id.
        String udid = prefs().getString("vessel_udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs().edit().putString("vessel_udid", udid).commit();
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(udid.getBytes());
            // Signum 1 makes BigInteger read the digest as unsigned, and %032x pads with leading
            // zeros so the result is always 32 hex digits. For example, a digest starting 0x0a
            // gives "0a…", not "a…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to support MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
    // </editor-fold>

    // <editor-fold desc="User state and leaderboards">
    public static void commitUserState(String json) {
        UserState.setUserStateAndAddCommonParams(json);
    }

    public static String readUserState() {
        return UserState.getUserStateWithoutCommonParams();
    }

    public static void syncUserState() {
        // The local state goes to the SDK, and its answer is queued and then committed before the
        // game hears that the sync finished.
        UserState.queueUserStateChange(O7SDK.syncUserState(UserState.getUserStateInternal()));
        UserState.commitQueuedState();
        mCallbacks.onUserStateSynced();
    }

    public static void showLeaderboard(String leaderboardId) {
        GameCenterHelper.openLeaderboardAndPossiblySignIn(leaderboardId);
    }

    public static void submitLeaderboardScore(String leaderboardId, long score) {
        // Only a higher score replaces the stored best, which starts at 0; the score is submitted
        // to the leaderboard either way.
        if (score > prefs().getLong("vessel_leaderboard_score", 0L)) {
            prefs().edit().putLong("vessel_leaderboard_score", score).commit();
        }
        GameCenterHelper.submitLeaderboardScore(leaderboardId, score);
    }
    // </editor-fold>
}
