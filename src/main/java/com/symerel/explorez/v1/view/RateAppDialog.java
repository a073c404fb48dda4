/*
 * Shows a five-star rating prompt with a title and message. Tapping any star highlights the stars
 * up to it and sets the "rating requested" flag in AppSettings. Two seconds later it opens the
 * store page for this package on the main thread and closes the prompt. "No thanks" sets the same
 * flag, while "remind later" only closes the prompt, so a non-forced prompt can appear again.
 * showWithRandomPrompt picks one message from a string array and shows the prompt through
 * showIfAllowed.
 */
package com.symerel.explorez.v1.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.util.system.IntentUtils;
import com.symerel.explorez.v1.settings.AppSettings;

import java.util.Random;

public class RateAppDialog implements OnClickListener {

	private static final String TAG = RateAppDialog.class.getSimpleName();

	/**
	 * One shared Random serves every randomly chosen prompt message.
	 */
	private static Random random = new Random();

	private Activity activity;
	private Dialog dialog;
	private ImageView[] ratingStars = new ImageView[5];
	/**
	 * When true, the prompt appears even if a rating was already requested.
	 */
	private boolean forced;

	public RateAppDialog(String title, String rateRequestMessage,
			boolean forced, Activity activity) {

		this.forced = forced;
		this.activity = activity;

		dialog = new Dialog(activity, AppSettings.getInstance().getDialogTheme());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_request_rating);

		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
		((TextView) dialog.findViewById(R.id.tv_prompt))
				.setText(rateRequestMessage);

		ratingStars[0] = (ImageView) dialog.findViewById(R.id.iv_rat_1);
		ratingStars[0].setOnClickListener(this);

		ratingStars[1] = (ImageView) dialog.findViewById(R.id.iv_rat_2);
		ratingStars[1].setOnClickListener(this);

		ratingStars[2] = (ImageView) dialog.findViewById(R.id.iv_rat_3);
		ratingStars[2].setOnClickListener(this);

		ratingStars[3] = (ImageView) dialog.findViewById(R.id.iv_rat_4);
		ratingStars[3].setOnClickListener(this);

		ratingStars[4] = (ImageView) dialog.findViewById(R.id.iv_rat_5);
		ratingStars[4].setOnClickListener(this);

		((Button) dialog.findViewById(R.id.btn_no_thanks))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppSettings.getInstance().setRatingRequested(true);
						dialog.dismiss();
					}
				});

		((Button) dialog.findViewById(R.id.btn_remind_later))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	public static void showWithRandomPrompt(boolean forced, Activity activity) {

		String[] msgList = App.getAppResources().getStringArray(R.array.IDS_0266);

		// pick a random message from the resource list
		int index = random.nextInt(msgList.length);

		String requestRatingMessage = msgList[index];

		new RateAppDialog(activity.getString(R.string.IDS_0167), requestRatingMessage, forced,
				activity).showIfAllowed();

	}

	public void showIfAllowed() {
		try {
			// A forced prompt ignores the stored flag. Otherwise the prompt shows only while no
			// rating has been requested. Show errors are swallowed.
			if (forced) {
				dialog.show();
			} else {
				if (!AppSettings.getInstance().isRatingRequested()) {
					dialog.show();
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public void onClick(View v) {

		// Each star's tag holds its rating. A star without a tag counts as 5, and a tag that is
		// not an integer makes parseInt throw.
		int rating = 5;

		if (v.getTag() != null) {
			rating = Integer.parseInt(v.getTag().toString());
		}

		setRating(rating);

		// ensure that the used doesn't see this dialog again
		AppSettings.getInstance().setRatingRequested(true);

		// show up the market for the user to rate the app
		final Handler handler = new Handler(activity.getMainLooper());

		// The Handler uses the main looper, so the market launch and the dismiss run on the UI
		// thread. The 2000 ms delay keeps the highlighted stars visible before the store opens.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				rateApp(activity);

				dialog.dismiss();
			}
		}, 2000);

	}

	/**
	 * Stars below the value get the filled image and the rest get the outline. For example, value
	 * 3 fills stars 0 to 2 and leaves 3 and 4 empty. Values of 5 or more fill all five.
	 */
	private void setRating(int value) {

		for (int i = 0; i < 5; i++) {
			if (i < value) {
				ratingStars[i].setBackgroundResource(R.mipmap.bookmark_icon);
			} else {
				ratingStars[i].setBackgroundResource(R.mipmap.ic_nav_rate_l);
			}
		}
	}

	public static void rateApp(Activity activity) {
		openMarket(activity, App.getAppContext().getPackageName());
	}

	public static void openMarket(Activity activity, String appId) {
		IntentUtils.openLink(activity, "market://details?id="
				+ appId);
	}

}
