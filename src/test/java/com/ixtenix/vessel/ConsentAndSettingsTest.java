/*
 * Robolectric tests that click through StartupActivity's consent, settings and country-picker
 * dialogs, then check what O7SDK stores, what it logs as events and what messages reach the
 * engine. Each test begins with TestApp.start, which clears the logs; with true it also stores an
 * empty provider list before the activity is built. Dialogs are looked up with TestApp.showing, so
 * each lookup returns the latest instance of that class that is still showing. Saved choices
 * outlive the activity, so a second TestApp.start in the same test checks that they persist.
 */
package com.ixtenix.vessel;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndSettingsTest {

    /** The events the SDK stand-in has sent. */
    private static String sentEvents() {
        // Joins every message logged under the O7SDK tag into one string with List.toString, so
        // the checks match fragments with contains and do not depend on event order.
        return TestApp.logs("O7SDK").toString();
    }

    /**
     * Collects the provider checkboxes row by row, left to right, so index 4 is the fifth
     * provider. Every row child is cast, so a row holding any other view would throw
     * ClassCastException.
     */
    private static List<GdprCheckbox> checkboxes(GdprConsentIbaProvidersDialog dialog) {
        List<GdprCheckbox> checkboxes = new ArrayList<>();
        TableLayout table = dialog.findViewById(R.id.tblIbaProviders);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                checkboxes.add((GdprCheckbox) row.getChildAt(j));
            }
        }
        return checkboxes;
    }

    /**
     * idle(0) runs main-looper tasks that are already due before the lookup. If no
     * SettingsViewDialog is showing, the result is null and the caller's first findViewById
     * throws.
     */
    private static SettingsViewDialog openSettings(StartupActivity activity) {
        activity.showSettings();
        TestApp.idle(0);
        return TestApp.showing(SettingsViewDialog.class);
    }

    @Test
    public void firstStartAsksForPartnersOverSplashAndSubmitPassesTheAgeGate() {
        StartupActivity activity = TestApp.start(false).get();
        GdprConsentIbaProvidersDialog dialog = TestApp.showing(GdprConsentIbaProvidersDialog.class);
        assertTrue(TestApp.showing(SplashViewDialog.class).isShowing());
        // On first start the close button is GONE, so the test leaves the dialog through Submit.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnCloseIbaProvidersView).getVisibility());
        assertFalse(activity.isAgeGatePassed());

        // Five providers fill rows of two, two and one.
        TableLayout table = dialog.findViewById(R.id.tblIbaProviders);
        assertEquals(3, table.getChildCount());
        assertEquals(1, ((TableRow) table.getChildAt(2)).getChildCount());
        List<GdprCheckbox> checkboxes = checkboxes(dialog);
        // The label of the lone cell in the third row is the fifth provider's name, which confirms
        // that checkboxes() walks the rows in order.
        assertEquals("Ad Partner 5", checkboxes.get(4).getText().toString());

        dialog.findViewById(R.id.btnSelectAll).performClick();
        for (GdprCheckbox checkbox : checkboxes) {
            assertTrue(checkbox.isOptionChecked());
        }
        dialog.findViewById(R.id.btnDeselectAll).performClick();
        // Deselect All followed by one click on index 1 leaves only the second provider ticked.
        // The decision below must therefore authorize partner2 alone.
        checkboxes.get(1).performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isAgeGatePassed());
        // The contains check matches the exact stored JSON: fields in the order id, displayName,
        // consentProvided, with no spaces.
        assertTrue(O7SDK.getGdprConsentProviders(1).contains("{\"id\":\"partner2\",\"displayName\":\"Ad Partner 2\",\"consentProvided\":true}"));
        // The first-start submit is logged as auto/initial. Decisions made from settings or from
        // the updated screen are logged as manual/settings and manual/updated in the later tests.
        assertTrue(sentEvents().contains("preferences-decision|data-protection|auto|initial"));
        assertTrue(sentEvents().contains("\"AuthorizedAdProv\":[\"partner2\"]"));
        // idle(1000) lets delayed main-looper work run before onGameLoaded. The configuration
        // message must then come first among the engine messages.
        TestApp.idle(1000);
        activity.onGameLoaded();
        assertEquals("_OnConfigurationStateChanged(true)", TestApp.sent().get(0));
        assertTrue(TestApp.sent().contains("_OnRewardedVideoStateChanged(true)"));

        // The second start reads the saved decision, so no consent dialog appears.
        TestApp.start(false);
        assertNull(TestApp.showing(GdprConsentIbaProvidersDialog.class));
    }

    @Test
    public void settingsTogglesAreKeptAndClosingTellsTheEngine() {
        StartupActivity activity = TestApp.start(true).get();
        activity.onGameLoaded();
        SettingsViewDialog settings = openSettings(activity);
        // Both toggles start on at the beginning of the run.
        assertTrue(activity.getMusicEnabled() && activity.getSfxEnabled());

        // Each click flips only its own setting. Sound is checked while music is off to show the
        // two are kept apart.
        settings.findViewById(R.id.chkMusic).performClick();
        assertFalse(activity.getMusicEnabled());
        assertTrue(activity.getSfxEnabled());
        settings.findViewById(R.id.chkSound).performClick();
        assertFalse(activity.getSfxEnabled());

        // While settings is open, a rate-this-app request shows no AlertDialog.
        activity.showRateThisAppMaybe();
        TestApp.idle(0);
        assertNull(TestApp.showing(AlertDialog.class));

        // The engine is told of the close only after the looper has run.
        settings.findViewById(R.id.btnCloseSettings).performClick();
        TestApp.idle(0);
        assertFalse(settings.isShowing());
        assertTrue(TestApp.sent().contains("_OnSettingsMenuClosed()"));

        // A new activity reads both toggles back as off, and the music checkbox is built from the
        // stored value.
        StartupActivity next = TestApp.start(true).get();
        assertFalse(next.getMusicEnabled() || next.getSfxEnabled());
        assertFalse(((CheckBox) openSettings(next).findViewById(R.id.chkMusic)).isChecked());
    }

    @Test
    public void countryPickerListsByNameSavesThePickAndSettingsFollow() {
        StartupActivity activity = TestApp.start(true).get();
        SettingsViewDialog settings = openSettings(activity);
        settings.findViewById(R.id.btnCountry).performClick();
        CountryPickerDialog picker = TestApp.showing(CountryPickerDialog.class);

        LinearLayout countries = picker.findViewById(R.id.llCountries);
        // One row per valid country code, so the child count must equal the code count.
        assertEquals(O7SDK.getValidCountryCodes().length, countries.getChildCount());
        // Compares each row's name with the row before it, so the list must be in non-decreasing
        // String.compareTo order by display name, not by code.
        for (int i = 1; i < countries.getChildCount(); i++) {
            String before = ((TextView) countries.getChildAt(i - 1)).getText().toString();
            assertTrue(before.compareTo(((TextView) countries.getChildAt(i)).getText().toString()) <= 0);
        }

        TextView udidHash = picker.findViewById(R.id.tvSettingsUdidHash);
        assertEquals(activity.getUdidHash(), udidHash.getText().toString());
        // Two taps on the app name show and then hide the hash line.
        picker.findViewById(R.id.tvSettingsAppName).performClick();
        assertEquals(View.VISIBLE, udidHash.getVisibility());
        picker.findViewById(R.id.tvSettingsAppName).performClick();
        assertEquals(View.GONE, udidHash.getVisibility());

        // Clicks the row named Slovenia. The loop keeps going after the click, which would matter
        // only if two rows had that name.
        for (int i = 0; i < countries.getChildCount(); i++) {
            if (((TextView) countries.getChildAt(i)).getText().toString().equals("Slovenia")) {
                countries.getChildAt(i).performClick();
            }
        }
        assertFalse(picker.isShowing());
        // The pick is saved as its two-letter code and logged as country-selected. The settings
        // button is then relabelled with the display name.
        assertEquals("SI", O7SDK.getSavedCountryCode());
        assertTrue(sentEvents().contains("country-selected|app|SI"));
        assertEquals("Country: Slovenia", ((Button) settings.findViewById(R.id.btnCountry)).getText().toString());

        // Close and back only close.
        settings.findViewById(R.id.btnCountry).performClick();
        TestApp.showing(CountryPickerDialog.class).findViewById(R.id.btnCloseSettingsView).performClick();
        settings.findViewById(R.id.btnCountry).performClick();
        picker = TestApp.showing(CountryPickerDialog.class);
        picker.onBackPressed();
        // Neither exit changes the saved code or closes settings.
        assertNull(TestApp.showing(CountryPickerDialog.class));
        assertEquals("SI", O7SDK.getSavedCountryCode());
        assertTrue(settings.isShowing());
    }

    @Test
    public void partnersFromSettingsShowTheStoredDecisionAndCloseOnlyCloses() {
        StartupActivity activity = TestApp.start(true).get();
        // Stores one consented and one declined provider before the dialog opens, so the checkbox
        // states must come from storage.
        O7SDK.setGdprConsentProviders("[{\"id\":\"a\",\"displayName\":\"A\",\"consentProvided\":true},"
                + "{\"id\":\"b\",\"displayName\":\"B\",\"consentProvided\":false}]");
        SettingsViewDialog settings = openSettings(activity);

        settings.findViewById(R.id.btnPartners).performClick();
        GdprConsentIbaProvidersDialog dialog = TestApp.showing(GdprConsentIbaProvidersDialog.class);
        // The close button is visible when the dialog is opened from settings, unlike on first
        // start.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnCloseIbaProvidersView).getVisibility());
        assertTrue(checkboxes(dialog).get(0).isOptionChecked());
        assertFalse(checkboxes(dialog).get(1).isOptionChecked());
        // Select All followed by Close leaves the stored false entry in place, so ticks that are
        // not submitted are dropped.
        dialog.findViewById(R.id.btnSelectAll).performClick();
        dialog.findViewById(R.id.btnCloseIbaProvidersView).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(O7SDK.getGdprConsentProviders(2).contains("\"consentProvided\":false"));

        settings.findViewById(R.id.btnPartners).performClick();
        dialog = TestApp.showing(GdprConsentIbaProvidersDialog.class);
        // Select All followed by Submit stores every provider as consented and logs a manual
        // decision from settings; settings stays open underneath.
        dialog.findViewById(R.id.btnSelectAll).performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertFalse(O7SDK.getGdprConsentProviders(2).contains("\"consentProvided\":false"));
        assertTrue(sentEvents().contains("preferences-decision|data-protection|manual|settings"));
        assertTrue(settings.isShowing());
    }

    @Test
    public void engineQueriesAnswerFromStoredState() {
        StartupActivity activity = TestApp.start(false).get();
        String udidHash = activity.getUdidHash();
        // The UDID hash is 32 characters and is the same on repeated calls and after a second
        // start.
        assertEquals(32, udidHash.length());
        assertEquals(udidHash, activity.getUdidHash());
        assertFalse(activity.isAgeGatePassed());

        // addEvent only queues the event. It appears in the log once addAndSendEvent sends another
        // one, with the null fields written as null and 5L as 5.
        activity.addEvent("level-start", "game", "1", null, 5L, null, null, null, null, false);
        assertFalse(sentEvents().contains("level-start"));
        O7SDK.addAndSendEvent("level-end", "game", null, null, null, null, null, null, null, false);
        assertTrue(sentEvents().contains("level-start|game|1|null|5|"));

        StartupActivity next = TestApp.start(true).get();
        assertEquals(udidHash, next.getUdidHash());
        // TestApp.start(true) stores an empty provider list, and the activity reports that as a
        // passed age gate.
        assertTrue(next.isAgeGatePassed());
    }

    @Test
    public void providersScreenRules() {
        StartupActivity activity = TestApp.start(true).get();
        // An entry with a missing field stops the list there.
        O7SDK.setGdprConsentProviders("[{\"id\":\"a\",\"displayName\":\"A\",\"consentProvided\":false},"
                + "{\"id\":\"b\",\"consentProvided\":false},{\"id\":\"c\",\"displayName\":\"C\",\"consentProvided\":false}]");
        // Mode 2 without the close button: the new-partners text and the "updated" label.
        GdprConsentIbaProvidersDialog dialog = new GdprConsentIbaProvidersDialog(activity);
        dialog.setMode(2);
        dialog.show();
        // Only entry a becomes a checkbox: b has no displayName, and c is dropped although it is
        // complete.
        assertEquals(1, checkboxes(dialog).size());
        String explanation = ((TextView) dialog.findViewById(R.id.txbGdprProvidersScreenExplanation)).getText().toString();
        // startsWith allows more text to follow the new-partners explanation.
        assertTrue(explanation.startsWith(RuntimeEnvironment.getApplication().getString(R.string.gdpr_explanation_text_new_partners)));
        // Back is ignored in this mode; the dialog stays showing until Submit.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(sentEvents().contains("preferences-decision|data-protection|manual|updated"));
        // With nothing ticked, a is reported as forbidden.
        assertNotEquals(-1, sentEvents().indexOf("\"ForbiddenAdProv\":[\"a\"]"));
    }
}
