/*
 * Offers six sort choices: name, modification time and size, each ascending or descending.
 * Clicking one stores its field and order in AppSettings and closes the dialog. The constructor
 * marks the currently stored pair with a selected background. Cancelling the dialog, rather than
 * picking an option, asks the hosting MainActivity to refresh its listing.
 */
package com.symerel.explorez.v1.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.symerel.explorez.v1.AppEnums.SortField;
import com.symerel.explorez.v1.AppEnums.SortOrder;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.settings.AppSettings;

public class SortOptionsDialog {

	private Activity activity;
	private Dialog dialog;

	private TextView nameAscView;
	private TextView nameDescView;
	private TextView dateAscView;
	private TextView dateDescView;
	private TextView sizeAscView;
	private TextView sizeDescView;

	public SortOptionsDialog(Activity activity) {

		this.activity = activity;

		dialog = new Dialog(activity, AppSettings.getInstance().getDialogTheme());
		dialog.setContentView(R.layout.dialog_view_settings);
		dialog.setTitle(R.string.IDS_0148);

		nameAscView = (TextView) dialog.findViewById(R.id.opt_sort_name_asc);
		nameAscView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.getInstance().setSortPreferences(
						SortField.NAME, SortOrder.ASCENDING);
				dialog.dismiss();
			}

		});

		nameDescView = (TextView) dialog.findViewById(R.id.opt_sort_name_desc);
		nameDescView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.getInstance().setSortPreferences(
						SortField.NAME,
						SortOrder.DESCENDING);
				dialog.dismiss();
			}

		});

		dateAscView = (TextView) dialog.findViewById(R.id.opt_sort_date_asc);
		dateAscView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.getInstance().setSortPreferences(
						SortField.MTIME,
						SortOrder.ASCENDING);
				dialog.dismiss();
			}

		});

		dateDescView = (TextView) dialog.findViewById(R.id.opt_sort_date_desc);
		dateDescView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.getInstance().setSortPreferences(
						SortField.MTIME,
						SortOrder.DESCENDING);
				dialog.dismiss();
			}

		});

		sizeAscView = (TextView) dialog.findViewById(R.id.opt_sort_size_asc);
		sizeAscView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.getInstance().setSortPreferences(
						SortField.SIZE, SortOrder.ASCENDING);
				dialog.dismiss();

			}

		});

		sizeDescView = (TextView) dialog.findViewById(R.id.opt_sort_size_desc);
		sizeDescView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.getInstance().setSortPreferences(
						SortField.SIZE,
						SortOrder.DESCENDING);
				dialog.dismiss();
			}

		});

		// dismiss() from an option click does not fire this listener, so it runs only on cancel,
		// such as back or an outside tap. The activity must be a MainActivity, or the cast throws
		// ClassCastException.
		dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				((MainActivity) SortOptionsDialog.this.activity)
						.refreshListing();
			}
		});

		highlightCurrent();
	}

	/**
	 * Picks the view for the stored field, then uses the order to choose between ascending and any
	 * other order, which falls to the descending view. For example, MTIME with DESCENDING marks
	 * dateDescView.
	 */
	private void highlightCurrent() {
		SortField sortField = AppSettings.getInstance().getSortField();
		SortOrder sortOrder = AppSettings.getInstance().getSortDirection();

		TextView current = null;

		if (SortField.NAME == sortField) {
			if (SortOrder.ASCENDING == sortOrder) {
				current = nameAscView;
			} else {
				current = nameDescView;
			}
		} else {
			if (SortField.MTIME == sortField) {
				if (SortOrder.ASCENDING == sortOrder) {
					current = dateAscView;
				} else {
					current = dateDescView;
				}

			} else {
				if (SortField.SIZE == sortField) {
					if (SortOrder.ASCENDING == sortOrder) {
						current = sizeAscView;
					} else {
						current = sizeDescView;

					}
				}
			}
		}

		current.setBackgroundResource(R.drawable.bg_selected_view);

	}

	public void show() {
		dialog.show();
	}
}
