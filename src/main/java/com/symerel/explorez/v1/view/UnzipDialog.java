/*
 * Asks where to extract a zip file and, when needed, for its password, then starts an UnzipTask on
 * the shared AsyncTask thread pool with the archive as its only parameter. zip4j reports whether
 * the archive is encrypted when the dialog is built. Only then are the password field and its show
 * toggle made visible, prefilled with the stored PIN. The positive button checks the destination
 * and, for encrypted archives, the password before it starts the task. Errors are logged and
 * reported in a snackbar before the dialog closes.
 */
package com.symerel.explorez.v1.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import net.lingala.zip4j.core.ZipFile;

import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.task.UnzipTask;
import com.symerel.explorez.v1.security.EditTextUtils;
import com.symerel.explorez.v1.view.dialog.SnackbarHelper;

import java.io.File;
import java.io.FileNotFoundException;

public class UnzipDialog extends Dialog {

	private static final String TAG = UnzipDialog.class.getSimpleName();

	/**
	 * Gives the tag that the positive button's handler uses when logging errors.
	 */
	static String getTag() {
		return TAG;
	}

	private EditText destinationField;

	private EditText passwordField;

	private int passwordInputType;

	private File zipFile;

	private String destination;

	private boolean encrypted = false;

	public UnzipDialog(final Activity activity, final File zipfile, String dst) {

		super(activity, AppSettings.getInstance().getDialogTheme());

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_unzip);

		this.zipFile = zipfile;

		this.destination = dst;

		TextView title = (TextView) findViewById(R.id.tv_title);

		title.setText(activity.getString(R.string.IDS_0326, zipfile.getName()));

		TextView prompt = (TextView) findViewById(R.id.tv_prompt);

		prompt.setText(activity.getString(R.string.IDS_0327));

		destinationField = (EditText) findViewById(R.id.edit_destination);

		destinationField.setText(destination);

		passwordField = (EditText) findViewById(R.id.edit_zip_password);

		passwordInputType = passwordField.getInputType();

		CheckBox showPassword = (CheckBox) findViewById(R.id.checkbox_show_password);

		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					passwordField.setInputType(passwordInputType);
				}
			}
		});

		// If the archive cannot be opened or read, the exception is ignored and encrypted stays
		// false, so no password field is shown.
		encrypted = false;
		try {
			encrypted = new ZipFile(zipfile.getAbsolutePath()).isEncrypted();

		} catch (Exception e) {}

		if (encrypted) {

			passwordField.setVisibility(View.VISIBLE);

			passwordField.setText(AppSettings.getInstance().getPin());

			showPassword.setVisibility(View.VISIBLE);
		}

		Button positiveButton = (Button) findViewById(R.id.button_positive);
		positiveButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						CharSequence fpath = destinationField.getText();
						File dstDir = null;

						try {

							dstDir = new File(fpath.toString());

							// A destination that is an existing regular file is turned into an
							// exception. That sends it to the catch below, which logs it, shows
							// the generic error snackbar and closes the dialog.
							if (dstDir.isFile() && dstDir.exists()) {
								throw new FileNotFoundException();
							}

							// The password is read even for unencrypted archives and is passed to
							// UnzipTask either way.
							char[] password = EditTextUtils.getChars(passwordField);

							if (encrypted) {
								if (FileOperations.isEmptyChars(password)) {
									SnackbarHelper.showSnackbar(
											activity.getString(R.string.IDS_0308,
													zipFile.getName()));
									// Returning here skips dismiss, so the dialog stays open for
									// the missing password.
									return;
								}
							}

							new UnzipTask(activity, dstDir, password)
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new File[] { zipFile });
						} catch (Exception e) {
							Log.e(UnzipDialog.getTag(), "Error unzipping to path"
									+ fpath, e);
							SnackbarHelper.showSnackbar(activity
									.getString(R.string.IDS_0072));
						}

						// Runs after a started task and after a caught error alike. Only the
						// empty-password case returns before it.
						dismiss();
					}
				});

		Button negativeButton = (Button) findViewById(R.id.button_negative);
		negativeButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
