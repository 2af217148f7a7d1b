package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import java.util.Calendar;

public class Util {

    /**
     * Must run before the dialog's super.onCreate: no title, full screen.
     */
    public static void setWindowToFullScreen(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void resizeWindowOnStart(Window window) {
        // Both dimensions match the parent so the dialog covers the screen; callers run this from
        // onStart, once the window exists.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public static Typeface getDefaultFont(Context context) {
        // The context is unused; every caller gets the platform's default typeface.
        return Typeface.DEFAULT;
    }

    public static void playButtonClickSoundEffect(Context context) {
        if (SettingsViewDialog.getSfxEnabled()) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    /**
     * A copyright line whose company name opens the privacy page.
     */
    public static void setCopyrightTextWithLinksToTextView(final Context context, TextView textView) {
        String copyright = context.getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR));
        String link = context.getString(R.string.select_third_party_partners_privacy_link);
        SpannableString text = new SpannableString(copyright + " " + link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                navigateToUrl(context, O7SDK.getPrivacyURL(false));
            }
        }, copyright.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // Without LinkMovementMethod, the ClickableSpan would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void navigateToUrl(Context context, String url) {
        // Throws ActivityNotFoundException if no installed app handles the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
