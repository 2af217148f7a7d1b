/*
 * A full-screen dialog whose music and sound checkboxes load from and save to "prefs", with
 * buttons for the country picker and the partners dialog. One click listener serves all five
 * views, telling them apart by identity. Every click first plays the click sound if sound is
 * enabled. The country button's label is rebuilt from the SDK's saved country code in onCreate and
 * each time the picker runs its refresh callback.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import java.util.Locale;

/**
 * Full-screen settings: music and sound toggles kept in "prefs", the country picker and the
 * partners screen.
 */
public class SettingsViewDialog extends Dialog implements View.OnClickListener {

    //Views
    private ImageButton btnCloseSettings;
    private CheckBox chkMusic;
    private CheckBox chkSound;
    private Button btnCountry;
    private Button btnPartners;

    SettingsViewDialog(@NonNull final Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Comes before setContentView, since requesting a window feature after content is set
        // throws.
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_settings);

        btnCloseSettings = findViewById(R.id.btnCloseSettings);
        chkMusic = findViewById(R.id.chkMusic);
        chkSound = findViewById(R.id.chkSound);
        btnCountry = findViewById(R.id.btnCountry);
        btnPartners = findViewById(R.id.btnPartners);

        chkMusic.setChecked(getMusicEnabled());
        chkSound.setChecked(getSfxEnabled());
        refreshCountry();

        btnCloseSettings.setOnClickListener(this);
        chkMusic.setOnClickListener(this);
        chkSound.setOnClickListener(this);
        btnCountry.setOnClickListener(this);
        btnPartners.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs once the window exists so that it fills the screen in both directions.
        Util.resizeWindowOnStart(getWindow());
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View v) {
        // The sound runs before the flags are saved below. Turning sound off still clicks, because
        // the stored flag is still true; turning it on stays silent.
        Util.playButtonClickSoundEffect(getContext());
        if (v == btnCloseSettings) {
            cancel();
        } else if (v == chkMusic || v == chkSound) {
            // Both flags are saved from the boxes' current states on either box's click; commit
            // writes synchronously.
            O7Vessel.prefs().edit().putBoolean("vessel_music_enabled", chkMusic.isChecked())
                    .putBoolean("vessel_sfx_enabled", chkSound.isChecked()).commit();
        } else if (v == btnCountry) {
            CountryPickerDialog countryPickerDialog = new CountryPickerDialog(getContext());
            // The picker calls this back so the button label shows the newly saved country.
            countryPickerDialog.setRefreshRunnable(new Runnable() {
                @Override
                public void run() {
                    refreshCountry();
                }
            });
            countryPickerDialog.show();
        } else if (v == btnPartners) {
            GdprConsentIbaProvidersDialog providersDialog = new GdprConsentIbaProvidersDialog(getContext());
            providersDialog.setMode(2);
            providersDialog.enableCloseButton();
            providersDialog.show();
        }
    }

    private void refreshCountry() {
        // An empty language with the saved code gives the country's English name, for example "DE"
        // gives "Germany". A code Locale does not know is shown as it is.
        String countryName = new Locale("", O7SDK.getSavedCountryCode()).getDisplayCountry(Locale.ENGLISH);
        btnCountry.setText(getContext().getString(R.string.country, countryName));
    }

    /**
     * Both flags default to true until first saved.
     */
    public static boolean getMusicEnabled() {
        return O7Vessel.prefs().getBoolean("vessel_music_enabled", true);
    }

    public static boolean getSfxEnabled() {
        return O7Vessel.prefs().getBoolean("vessel_sfx_enabled", true);
    }
}
