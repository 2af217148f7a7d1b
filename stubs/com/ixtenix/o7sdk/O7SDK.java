/*
 * Consent, country and synced user state persist in the preferences that O7Application opens, so
 * none of them work before that application's onCreate has run. Rewarded videos finish loading one
 * second later on the main looper. They count as watched once their screen has stayed up for three
 * seconds.
 */
package com.ixtenix.o7sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's SDK, with no server: countries come from java.util.Locale, events are
 * logged when sent, the consent decision and the synced user state are kept in the "o7sdk"
 * preferences, and ads and news are one plain full-page screen with a word and a close button.
 * A news item is ready when a zip lies in the files folder's "news" folder. The store answers
 * every purchase unpaid.
 */
public class O7SDK {
    private static final String TAG = "O7SDK";
    /** The stand-in's provider list, shown until a decision is stored. */
    private static final int PROVIDER_COUNT = 5;
    private static final List<String> queuedEvents = new ArrayList<>();
    private static final RewardedVideos rewardedVideos = new RewardedVideos();
    static Store store = new Store();

    // <editor-fold desc="Country">
    public static String[] getValidCountryCodes() {
        return Locale.getISOCountries();
    }

    public static String[] getValidCountryNames() {
        String[] codes = getValidCountryCodes();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = new Locale("", codes[i]).getDisplayCountry(Locale.ENGLISH);
        }
        return names;
    }

    public static String getSavedCountryCode() {
        return O7Application.sdkPrefs().getString("country", Locale.getDefault().getCountry());
    }

    /**
     * The context argument is unused.
     */
    public static void saveCountryAndSendEvent(String countryCode, Context context) {
        O7Application.sdkPrefs().edit().putString("country", countryCode).apply();
        addAndSendEvent("country-selected", "app", countryCode, null, null, null, null, null, null, false);
    }
    // </editor-fold>

    // <editor-fold desc="Events">
    public static synchronized void addEvent(String eventId, String groupId, String param1, String param2, Long param3, Long param4, String param5, Long res, String data, boolean isOnDemand) {
        queuedEvents.add(eventId + "|" + groupId + "|" + param1 + "|" + param2 + "|" + param3 + "|" + param4 + "|" + param5 + "|" + res + "|" + data + "|" + isOnDemand);
    }

    /**
     * Events queued with addEvent are only logged, and then cleared, at the next addAndSendEvent.
     */
    public static synchronized void addAndSendEvent(String eventId, String groupId, String param1, String param2, Long param3, Long param4, String param5, Long res, String data, boolean isOnDemand) {
        addEvent(eventId, groupId, param1, param2, param3, param4, param5, res, data, isOnDemand);
        Logger.debug(TAG, "send events " + queuedEvents);
        queuedEvents.clear();
    }
    // </editor-fold>

    // <editor-fold desc="Consent">
    public static boolean isAgeGatePassed() {
        return O7Application.sdkPrefs().contains("gdpr_providers");
    }

    /**
     * Ignores inApp and always returns one fixed address.
     */
    public static String getPrivacyURL(boolean inApp) {
        return "https://ixtenix.example/privacy";
    }

    public static void setGdprConsentProviders(String json) {
        O7Application.sdkPrefs().edit().putString("gdpr_providers", json).commit();
    }

    /**
     * Ignores mode. Until a decision is stored, it lists every one of the PROVIDER_COUNT partners
     * without consent.
     */
    public static String getGdprConsentProviders(int mode) {
        String stored = O7Application.sdkPrefs().getString("gdpr_providers", null);
        if (stored != null) {
            return stored;
        }
        JSONArray providers = new JSONArray();
        try {
            for (int i = 1; i <= PROVIDER_COUNT; i++) {
                providers.put(new JSONObject().put("id", "partner" + i).put("displayName", "Ad Partner " + i).put("consentProvided", false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return providers.toString();
    }
    // </editor-fold>

    // <editor-fold desc="Ads and news">
    public interface FullpageListener {
        void onClosed(boolean watchedToEnd);
    }

    /**
     * Shows the full-page screen; closing it after VIDEO_LENGTH_MS counts as watched to the end.
     */
    public static void showFullpage(Context context, String word, final FullpageListener listener) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(90, 40, 120));
        TextView text = new TextView(context);
        text.setText(word);
        text.setTextColor(Color.WHITE);
        text.setTextSize(40);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        final long shownAt = SystemClock.uptimeMillis();
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                listener.onClosed(SystemClock.uptimeMillis() - shownAt >= RewardedVideos.VIDEO_LENGTH_MS);
            }
        });
        dialog.show();
    }

    public static View createBanner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.YELLOW);
        banner.setMinHeight(100);
        return banner;
    }

    /** The path of the ready news item: the first zip in the news folder, or null. */
    public static String getReadyNewsPath(Context context) {
        File[] files = new File(context.getFilesDir(), "news").listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().endsWith(".zip")) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    public static RewardedVideos getRewardedVideos() {
        return rewardedVideos;
    }

    public static class RewardedVideos {
        static final long VIDEO_LENGTH_MS = 3000;
        static final long LOAD_TIME_MS = 1000;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Runnable pendingLoad;
        private String providerBEIdentifier;

        public String getProviderBEIdentifier() {
            return providerBEIdentifier;
        }

        public boolean isLoaded() {
            return providerBEIdentifier != null;
        }

        /** Loads a video unless one is loading; onStateChanged runs once one is loaded. */
        public void load(final Runnable onStateChanged) {
            if (isLoaded()) {
                onStateChanged.run();
                return;
            }
            // A load asked for while another is still pending is dropped, so its onStateChanged
            // never runs; only the first caller's callback fires.
            if (pendingLoad != null && handler.hasCallbacks(pendingLoad)) {
                return;
            }
            pendingLoad = new Runnable() {
                @Override
                public void run() {
                    providerBEIdentifier = "StandInVideos";
                    onStateChanged.run();
                }
            };
            handler.postDelayed(pendingLoad, LOAD_TIME_MS);
        }

        /** Shows the loaded video, which is then used up. */
        public void show(Activity activity, FullpageListener listener) {
            // Clears the identifier even when nothing was loaded, so show works without a prior
            // load.
            providerBEIdentifier = null;
            showFullpage(activity, "Video", listener);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Store and backend">
    public static Store getStore() {
        return store;
    }

    public interface PurchaseListener {
        void onPurchaseFinished(String itemId, boolean purchased);
    }

    public static class Store {
        /** The stand-in store's catalogue. */
        private static final String[][] PRICES = {{"remove_ads", "0.99 EUR"}};

        public void purchase(Activity activity, String itemId, PurchaseListener listener) {
            Logger.debug(TAG, "purchase " + itemId + ": not paid");
            listener.onPurchaseFinished(itemId, false);
        }

        public String getPrice(String itemId) {
            for (String[] price : PRICES) {
                if (price[0].equals(itemId)) {
                    return price[1];
                }
            }
            return null;
        }
    }

    /** The backend keeps the last state it was sent and answers it. */
    public static String syncUserState(String userState) {
        O7Application.sdkPrefs().edit().putString("backend_user_state", userState).commit();
        return userState;
    }
    // </editor-fold>
}
