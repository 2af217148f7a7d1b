/*
 * A full-screen splash with a progress bar and tip text that callers update while the game loads.
 * The callbacks' startLoading runs from the show listener, so loading begins only once the dialog
 * is displayed. setProgress and setTipText need onCreate to have run, since they use the views it
 * finds.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

/**
 * Full-screen splash with a progress bar and a tip text. startLoading is called once it is up.
 */
public class SplashViewDialog extends Dialog {

    public interface SplashViewCallbacks {
        void startLoading();
    }

    private ProgressBar pbSplashProgress;
    private TextView tvSplashTip;

    SplashViewDialog(@NonNull final Context context, final SplashViewCallbacks callbacks) {
        super(context, R.style.FullHeightDialog);
        // Not cancelable, so the back key leaves it up until code dismisses it.
        setCancelable(false);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                callbacks.startLoading();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_splash);
        pbSplashProgress = findViewById(R.id.pbSplashProgress);
        tvSplashTip = findViewById(R.id.tvSplashTip);
        // The tip uses the shared default font, like the other text views.
        tvSplashTip.setTypeface(Util.getDefaultFont(getContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.resizeWindowOnStart(getWindow());
    }

    public void setProgress(int progress) {
        pbSplashProgress.setProgress(progress);
    }

    public void setTipText(String tipText) {
        tvSplashTip.setText(tipText);
    }
}
