/*
 * Collects a destination folder, an archive name and an optional password, then hands the given
 * file list to a CopyTask that runs on the shared AsyncTask thread pool. The useCurrent flag is
 * shared by the checkbox listener, getDestinationPath and the OK handler, and it decides whether
 * the destination is currentDir or the typed path. The OK button first checks that the destination
 * exists, then builds the key and starts the task. The dialog closes only when that check passes,
 * and Cancel simply closes it.
 */
package com.symerel.explorez.v1.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.task.CopyTask;
import com.symerel.explorez.v1.security.EditTextUtils;

import java.io.File;
import java.util.List;

public class CreateZipDialog {

	private static final String TAG = CreateZipDialog.class.getSimpleName();

	private Dialog dialog;
	private EditText destinationField;

	private MainActivity activity;

	private String currentDir;

	private TextView errorText;

	private EditText zipNameField;

	private EditText passwordField;

	private CheckBox useCurrentCheck;
	private CheckBox encryptCheck;
	CheckBox showPasswordCheck;

	/**
	 * Holds the password field's input type from the layout, so that unchecking "show password"
	 * can restore it after the field was switched to plain numbers.
	 */
	private int passwordInputType = 0;
	/**
	 * Starts true, so the destination is currentDir until the checkbox reports a change.
	 */
	private boolean useCurrent = true;
	private String chosenName;
	private String chosenPath;

	public CreateZipDialog(MainActivity activity, String title,
			String message, String currentDir, String zipSuggestedName,
			List<File> filesList) {

		dialog = new Dialog(activity, AppSettings.getInstance().getDialogTheme());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_create_zip);

		this.activity = activity;
		this.currentDir = currentDir;

		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
		((TextView) dialog.findViewById(R.id.tv_prompt)).setText(message);

		destinationField = (EditText) dialog.findViewById(R.id.edit_destination);
		destinationField.setText(currentDir);

		zipNameField = (EditText) dialog.findViewById(R.id.edit_zip_name);
		zipNameField.setHint(zipSuggestedName);
		zipNameField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping an emptied name field puts back the suggested name; a typed name is kept.
				if (TextUtils.isEmpty(zipNameField.getText())) {
					zipNameField.setText(zipSuggestedName);
				}
			}

		});

		// The field starts filled with the suggestion, and the hint keeps the same value as a
		// fallback for getZipName when the user clears the text.
		zipNameField.setText(zipSuggestedName);

		useCurrentCheck = (CheckBox) dialog
				.findViewById(R.id.checkbox_use_current);

		useCurrentCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						useCurrent = isChecked;

						// update destination text
						destinationField.setText(getDestinationPath());

						if (useCurrent) {
							destinationField.setVisibility(View.GONE);
							zipNameField.setVisibility(View.GONE);
						} else {
							destinationField.setVisibility(View.VISIBLE);
							zipNameField.setVisibility(View.VISIBLE);
						}
					}
				});

		encryptCheck = (CheckBox) dialog
				.findViewById(R.id.checkbox_encrypt_archive);

		if (AppSettings.getInstance().isDefaultPinUsage()) {
			encryptCheck.setText(this.activity.getString(R.string.IDS_0322));
		}

		// This listener uses passwordField and showPasswordCheck, which are only looked up further
		// down. That works because it runs on a later check change, after the constructor has
		// finished.
		encryptCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							passwordField.setVisibility(View.VISIBLE);
							showPasswordCheck.setVisibility(View.VISIBLE);
						} else {
							passwordField.setVisibility(View.GONE);
							showPasswordCheck.setVisibility(View.GONE);
						}
					}
				});

		passwordField = (EditText) dialog.findViewById(R.id.edit_zip_password);

		passwordInputType = passwordField.getInputType();

		// With default PIN usage on, the stored PIN is filled in ahead of time. It is used only if
		// the encrypt box is checked when OK is pressed.
		if (AppSettings.getInstance().isDefaultPinUsage()) {
			passwordField.setText(AppSettings.getInstance().getPin());
		}
		showPasswordCheck = (CheckBox) dialog
				.findViewById(R.id.checkbox_show_password);

		showPasswordCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							// Checking the box switches to a plain number input type, so the
							// characters become visible.
							passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
						} else {
							passwordField.setInputType(passwordInputType);
						}

					}
				});

		errorText = (TextView) dialog.findViewById(R.id.text_zip_error);

		Button okButton = (Button) dialog.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (validateDestination()) {

					File dstFile = new File(getDestinationPath());

					// Whether a key is used depends on the encrypt box at click time, not on
					// whether the password field is visible.
					char[] key = EditTextUtils.getCharsIf(
							passwordField, encryptCheck.isChecked());

					// The archive name is resolved here through getZipName, and the files go in as
					// execute parameters. THREAD_POOL_EXECUTOR lets the task run alongside other
					// AsyncTasks instead of waiting on the serial default executor.
					new CopyTask(getZipName(), dstFile, key,
							CreateZipDialog.this.activity)
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									filesList);

					// Reached only after validation passes. On failure the dialog stays open and
					// shows the error text.
					dialog.dismiss();
				}
			}

		});

		Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	public void show() {
		// Any exception thrown while showing the window is caught and ignored, so callers never
		// see it.
		try {
			dialog.show();
		} catch (Exception e) {}
	}

	/**
	 * Also stores the result in chosenPath. For example, with useCurrent true and currentDir
	 * "/sdcard/Docs", this returns "/sdcard/Docs" whatever the field holds.
	 */
	public String getDestinationPath() {

		if (useCurrent) {
			chosenPath = currentDir;
		} else {
			chosenPath = destinationField.getText().toString();
		}

		return chosenPath;
	}

	/**
	 * An empty field falls back to the hint. For example, a cleared field with hint "photos.zip"
	 * yields "photos.zip", and the result is also stored in chosenName.
	 */
	public String getZipName() {

		if (TextUtils.isEmpty(zipNameField.getText())) {

			chosenName = zipNameField.getHint().toString();

		} else {
			chosenName = zipNameField.getText().toString();
		}

		return chosenName;
	}

	/**
	 * Checks only that the path exists, so an existing regular file also passes. On failure it
	 * sets the error text and returns false.
	 */
	private boolean validateDestination() {
		if (!(new File(getDestinationPath()).exists())) {

			errorText.setText(R.string.IDS_0304);

			return false;
		}

		return true;
	}
}
