/*
 * Full-screen dialog that lists the countries reported by O7SDK, sorted by name, and saves the one
 * the player taps. onCreate wires the views and fills the header with the app name plus version
 * and the device hash. It then builds one CountryItem per code and name pair into llCountries. A
 * tap on an item saves the country through O7SDK, cancels the dialog and runs the optional refresh
 * callback. Tapping the app name toggles the hash line, and the close button and the back key both
 * cancel.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPickerDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = CountryPickerDialog.class.getSimpleName();

    //Views
    private ImageButton btnCloseSettingsView;
    private TextView tvSettingsAppName;
    private TextView tvSettingsAppCopyright;
    private TextView tvSettingsUdidHash;
    private LinearLayout llCountries;

    /**
     * Optional callback run after a country is chosen. It is read at click time, so null means
     * nothing runs.
     */
    private Runnable refreshRunnable;

    CountryPickerDialog(@NonNull final Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so the window is adjusted before any
        // content is attached.
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_country_picker);

        btnCloseSettingsView = findViewById(R.id.btnCloseSettingsView);
        tvSettingsAppName = findViewById(R.id.tvSettingsAppName);
        tvSettingsAppCopyright = findViewById(R.id.tvSettingsAppCopyright);
        tvSettingsUdidHash = findViewById(R.id.tvSettingsUdidHash);
        llCountries = findViewById(R.id.llCountries);
        TextView tvSettingsTitle = findViewById(R.id.tvSettingsTitle);

        tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsTitle.setTypeface(Util.getDefaultFont(getContext()));

        btnCloseSettingsView.setOnClickListener(this);
        tvSettingsAppName.setOnClickListener(this);

        // The hash is shown or hidden later by tapping the app name.
        tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());

        String appNameText = getContext().getResources().getString(R.string.application_name_string) + " " + O7Vessel.VERSION_NAME;
        tvSettingsAppName.setText(appNameText);

        // The arrays are read as parallel: index i of cNames names the code at index i of cCodes.
        // The loop below runs to cCodes.length, so cNames must be at least that long.
        final String[] cCodes = O7SDK.getValidCountryCodes();
        final String[] cNames = O7SDK.getValidCountryNames();

        Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);

        CountryItem.CountryItemClickListener countrySelectedListener = new CountryItem.CountryItemClickListener() {
            @Override
            public void onClick(String countryName, String countryCode) {
                O7SDK.saveCountryAndSendEvent(countryCode, getContext());
                // The dialog is cancelled before the refresh runs, and the click sound plays last.
                cancel();
                if (refreshRunnable != null) {
                    refreshRunnable.run();
                }
                Util.playButtonClickSoundEffect(getContext());
            }
        };

        // Pairs each name with its code so that sorting by display name keeps each code beside its
        // name. It compares names only, with case-sensitive String.compareTo, so for example
        // "Zambia" sorts before "algeria".
        class CItemSortable implements Comparable {
            private String mCName;
            private String mCCode;

            CItemSortable(String name, String code) {
                mCName = name;
                mCCode = code;
            }

            @Override
            public int compareTo(@NonNull Object o) {
                CItemSortable cis = (CItemSortable) o;
                return mCName.compareTo(cis.mCName);
            }
        }
        List<CItemSortable> countries = new ArrayList<>();
        for (int i = 0; i < cCodes.length; i++) {
            countries.add(new CItemSortable(cNames[i], cCodes[i]));
        }
        Collections.sort(countries);

        for (CItemSortable cItemSortable : countries) {
            CountryItem ci = new CountryItem(getContext());
            ci.setCountry(cItemSortable.mCName, cItemSortable.mCCode);
            ci.setClickListener(countrySelectedListener);
            // Items are added in sorted order, so the list shows countries alphabetically by name.
            llCountries.addView(ci);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.resizeWindowOnStart(getWindow());
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnCloseSettingsView.getId()) {
            cancel();
        }

        if (v.getId() == tvSettingsAppName.getId()) {
            // GONE becomes VISIBLE; VISIBLE and INVISIBLE both become GONE.
            if (tvSettingsUdidHash.getVisibility() == View.GONE) {
                tvSettingsUdidHash.setVisibility(View.VISIBLE);
            } else {
                tvSettingsUdidHash.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replacing the runnable affects only later taps, because the listener reads the field when it
     * runs.
     */
    public void setRefreshRunnable(final Runnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }
}
