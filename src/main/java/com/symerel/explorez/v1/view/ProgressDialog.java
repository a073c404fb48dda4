/*
 * A themed dialog that shows an icon, title, message, a progress bar with percentage text, up to
 * two optional buttons and an optional ad banner. Callers fill it in through the setters. Both
 * buttons stay hidden until their setter looks up the view, labels it, makes it visible and
 * attaches the listener. The static destroyAndDismiss handles teardown: it releases the ad view,
 * if one was loaded, and then dismisses the dialog if it is showing.
 */
package com.symerel.explorez.v1.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.settings.AppSettings;

public class ProgressDialog extends Dialog {
    private static final String TAG = ProgressDialog.class.getSimpleName();

    private Activity owner;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;
    private AdView adView;

    public ProgressDialog(Activity owner) {
        super(owner, AppSettings.getInstance().getThemeResId());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);

        this.owner = owner;

        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_progress);

        // adView is assigned only inside this branch; otherwise it stays null, and
        // destroyAndDismiss checks for that.
        if (AppSettings.getInstance().isRemoveAdsProgEnabled()) {
            // load ads if applicable...
            adView = findViewById(R.id.ad_view);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            Log.d(TAG, " > AdView loaded...");
        }
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setProgress(int percent) {
        // Values above 100 are ignored, and lower values, including negative ones, pass through.
        // The text shows the raw value with a percent sign, so it matches the bar only while the
        // bar's max stays at 100, the ProgressBar default.
        if (percent > 100) {
            return;
        }
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton = findViewById(R.id.button_positive);
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton = findViewById(R.id.button_negative);
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(listener);
    }

    /**
     * Any value other than Dialog.BUTTON_POSITIVE returns the negative button. The result is null
     * if that button's setter has not been called.
     */
    public Button getButton(int whichButton) {
        if (whichButton == Dialog.BUTTON_POSITIVE) {
            return positiveButton;

        } else {
            return negativeButton;
        }
    }

    /**
     * Any exception from destroying the ad or dismissing the dialog is logged and swallowed, so
     * callers can use this during teardown without their own try block.
     */
    public static void destroyAndDismiss(ProgressDialog progressDialog) {
        try {
            if (progressDialog.adView != null) {
                progressDialog.adView.destroy();

                Log.d(TAG, " > AdView destroyed...");
            }

            // Dismissal is skipped when the dialog is not showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error! Dialog dismissal...", e);
        }
    }
}
