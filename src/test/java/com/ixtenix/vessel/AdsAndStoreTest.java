/*
 * Robolectric tests that drive the ads, news, rewarded video, store, rating and link paths through
 * the game activity. They check what the engine was sent, what is on screen and which activities
 * started. The helpers start the app through TestApp, read the showing full-page screen's word and
 * close button, and count exact matches in TestApp.sent(). Most tests report the game loaded
 * first, because before that, messages are held and pause and resume are not passed on.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAndStoreTest {

    /** Puts a news item where the SDK stand-in finds it. */
    private static String newsZip() throws Exception {
        // mkdirs returns false when the folder exists, so this helper can run only once per test
        // before the assertion fails.
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "news/item.zip");
        assertTrue(zip.getParentFile().mkdirs() && zip.createNewFile());
        return zip.getAbsolutePath();
    }

    private static StartupActivity loadedGame(boolean withNews) throws Exception {
        if (withNews) {
            newsZip();
        }
        StartupActivity activity = TestApp.start(true).get();
        activity.onGameLoaded();
        return activity;
    }

    /** The full-page screen that shows (its word, then its close button), or null. */
    private static ViewGroup fullpage() {
        Dialog dialog = TestApp.showing(Dialog.class);
        // Returns null only when no dialog shows; the full-page screen is the first child of the
        // dialog's content view.
        return dialog == null ? null : (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String fullpageWord() {
        // fullpage() is called twice, so the dialog is looked up again for the text.
        return fullpage() == null ? null : ((TextView) fullpage().getChildAt(0)).getText().toString();
    }

    private static void closeFullpage() {
        fullpage().getChildAt(1).performClick();
        TestApp.idle(0);
    }

    /**
     * Exact string equality, so a message with different arguments, such as another path or flag,
     * is not counted.
     */
    private static int count(String entry) {
        int count = 0;
        for (String message : TestApp.sent()) {
            count += message.equals(entry) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void bannersShowAndHideButNotForPayingUser() throws Exception {
        StartupActivity activity = loadedGame(false);
        ViewGroup bannerView = activity.findViewById(R.id.main_banner_view);
        // The first showBanners adds the banner view, whose text is "Ad" here; hideBanners then
        // only changes visibility.
        activity.showBanners();
        assertEquals(View.VISIBLE, bannerView.getVisibility());
        assertEquals("Ad", ((TextView) bannerView.getChildAt(0)).getText().toString());
        activity.hideBanners();
        assertEquals(View.GONE, bannerView.getVisibility());

        // Once the user is marked paying, showBanners returns early, so the hidden banner stays
        // gone.
        O7Vessel.setPayingUserFromBE();
        activity.showBanners();
        assertEquals(View.GONE, bannerView.getVisibility());
    }

    @Test
    public void interstitialPausesGameAndItsCloseIsNotForwarded() throws Exception {
        StartupActivity activity = loadedGame(false);
        GameCenterHelper.signIn();
        activity.showInterstitial();
        // The first request shows nothing at once; after TestApp.idle(0), the second one shows the
        // ad.
        assertNull(fullpageWord());
        TestApp.idle(0);

        activity.showInterstitial();
        assertEquals("Ad", fullpageWord());
        // The last engine log entry shows the game paused while the ad is up and resumed after the
        // close.
        assertEquals("pause", TestApp.engineLog().get(TestApp.engineLog().size() - 1));
        closeFullpage();
        assertNull(fullpageWord());
        assertEquals("resume", TestApp.engineLog().get(TestApp.engineLog().size() - 1));
        // The plain interstitial's close sends no non-rewarded full-page message to the engine.
        assertEquals(0, count("_OnFullpageAdvertClosed(isRewardedVideo:false;shouldGiveReward:false)"));
    }

    @Test
    public void readyNewsShowsInsteadOfInterstitialAndItsCloseIsForwarded() throws Exception {
        StartupActivity activity = loadedGame(true);
        activity.showInterstitial();
        // With a news zip on disk, news is chosen over the ad, and its close is sent as automatic
        // news closed exactly once.
        assertEquals("News", fullpageWord());
        closeFullpage();
        assertEquals(1, count("_OnAutomaticNewsClosed()"));
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewardsOnceAfterWatching() throws Exception {
        StartupActivity activity = loadedGame(false);
        // After 1000 ms of idling, the video has loaded and the load callback has reported true to
        // the engine.
        TestApp.idle(1000);
        assertTrue(TestApp.sent().contains("_OnRewardedVideoStateChanged(true)"));
        assertTrue(activity.isRewardedVideoLoaded());
        // The log line under the VesselSDK tag names the provider behind the loaded check.
        assertTrue(TestApp.logs("VesselSDK").contains("isRewardedVideoLoaded() -> true, provider -> StandInVideos"));

        activity.showRewardedVideo();
        assertEquals("Video", fullpageWord());
        // Showing uses up the loaded video, so the check reads false until the reload that follows
        // the close.
        assertFalse(activity.isRewardedVideoLoaded());
        TestApp.idle(3000);
        closeFullpage();
        activity.onFullpageAdvertClosed(true, true);
        // After a 3000 ms watch, the close and the direct call, exactly one watched, rewarded
        // message has gone out.
        assertEquals(1, count("_OnFullpageAdvertClosed(isRewardedVideo:true;shouldGiveReward:true)"));

        // The next one loads; closed early, it gives no reward.
        TestApp.idle(1000);
        assertTrue(activity.isRewardedVideoLoaded());
        activity.showRewardedVideo();
        closeFullpage();
        // Closed right after showing, the video counts as not watched, and exactly one no-reward
        // message goes out.
        assertEquals(1, count("_OnFullpageAdvertClosed(isRewardedVideo:true;shouldGiveReward:false)"));
    }

    @Test
    public void debugMenuTurnsOnSkipWhichAnswersTheNextVideoAsRewarded() throws Exception {
        ActivityController<StartupActivity> controller = TestApp.start(true);
        StartupActivity activity = controller.get();
        activity.onGameLoaded();
        activity.findViewById(R.id.btnDebugMenu).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The debug button starts the Preferences activity, which the test then builds from the
        // captured intent.
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its preference screen
        // exists before the checkbox is looked up.
        Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        ((CheckBoxPreference) preferences.findPreference("skipRewardedVideoOption")).setChecked(true);
        // The test relies on this pause and resume for the game activity to pick up the option
        // before the skip button is checked.
        controller.pause().resume();
        View skip = activity.findViewById(R.id.btnSkipNextRewardedAd);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        assertTrue(activity.isRewardedVideoLoaded());
        // The engine calls from its own thread, which has no looper.
        FutureTask<Void> engineCall = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                activity.showRewardedVideo();
            }
        }, null);
        new Thread(engineCall).start();
        // get() waits for the call on the other thread to finish and rethrows anything it threw,
        // wrapped in ExecutionException.
        engineCall.get();
        // At 499 ms no reward message has gone out; one more millisecond closes the screen and
        // sends it once, so the skipped video closes at 500 ms.
        TestApp.idle(499);
        assertEquals(0, count("_OnFullpageAdvertClosed(isRewardedVideo:true;shouldGiveReward:true)"));
        TestApp.idle(1);
        assertNull(fullpageWord());
        assertEquals(1, count("_OnFullpageAdvertClosed(isRewardedVideo:true;shouldGiveReward:true)"));
    }

    @Test
    public void manualNewsIsHeldUntilGameLoadedThenShowsAndCloses() throws Exception {
        String path = newsZip();
        StartupActivity activity = TestApp.start(true).get();
        // Nothing has reached the engine before onGameLoaded, even with news ready at start.
        assertTrue(TestApp.sent().isEmpty());

        activity.onGameLoaded();
        // Loading the game releases the held ready-news message with the zip's full path.
        assertEquals(1, count("_OnManualNewsReady(" + path + ")"));
        activity.showManualNews();
        assertEquals("News", fullpageWord());
        closeFullpage();
        assertEquals(1, count("_OnManualNewsClosed()"));
    }

    @Test
    public void removeAdsPurchaseAndPrices() throws Exception {
        StartupActivity activity = loadedGame(false);
        activity.showBanners();
        activity.performRemoveAdsIAP();
        // The store in place does not complete the purchase, so the banner stays and no hide
        // message goes out.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_banner_view).getVisibility());
        assertEquals(0, count("_HideRemoveAdsIAPButton()"));

        // O7SDK's static store field is swapped by reflection for a store that reports every
        // purchase as done. The finally block restores it for the tests that follow.
        Field store = O7SDK.class.getDeclaredField("store");
        store.setAccessible(true);
        Object unpaidStore = store.get(null);
        store.set(null, new O7SDK.Store() {
            @Override
            public void purchase(Activity activity, String itemId, O7SDK.PurchaseListener listener) {
                listener.onPurchaseFinished(itemId, true);
            }
        });
        try {
            activity.performRemoveAdsIAP();
        } finally {
            store.set(null, unpaidStore);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.main_banner_view).getVisibility());
        assertEquals(1, count("_HideRemoveAdsIAPButton()"));

        activity.retrieveIapPrices();
        // The prices JSON holds one key for each entry of IAP_ITEMS, with the price string the
        // store returns.
        assertEquals(1, count("_OnIapPricesRetrieved({\"remove_ads\":\"0.99 EUR\"})"));
    }

    @Test
    public void rateThisAppOpensStorePageAndFacebookOpensPage() throws Exception {
        StartupActivity activity = loadedGame(false);
        activity.showRateThisAppMaybe();
        AlertDialog rate = TestApp.showing(AlertDialog.class);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        // The store URI ends with the application package, com.ixtenix here.
        assertEquals("market://details?id=com.ixtenix", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.openFacebookPage();
        // The page URL comes straight from the string resource.
        assertEquals(activity.getString(R.string.facebook_page_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
