/*
 * A debug screen with one checkbox, skipRewardedVideoOption. The preference framework saves the
 * checkbox value under that key in the "prefs" shared preferences that the rest of the code reads.
 */
package com.ixtenix.vessel;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.ixtenix.o7vessel.R;

/**
 * The ads debug menu. Its options are stored in "prefs".
 */
public class Preferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the screen is built, so the checkbox reads and writes "prefs" rather than the
        // default preferences file.
        getPreferenceManager().setSharedPreferencesName("prefs");
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        CheckBoxPreference skipRewardedVideoOption = new CheckBoxPreference(this);
        skipRewardedVideoOption.setKey("skipRewardedVideoOption");
        skipRewardedVideoOption.setTitle(R.string.skip_rewarded_video_option);
        screen.addPreference(skipRewardedVideoOption);
        setPreferenceScreen(screen);
    }
}
