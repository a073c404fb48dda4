/*
 * Edits the PIN and its recovery data: the PIN, an email, a security question index and its
 * answer, all loaded from AppSettings when the dialog is built. OK runs the checks in a fixed
 * order and stops at the first failure, showing its message in the error text. Only when every
 * check passes are the four values written to AppSettings. It then clears the PIN-config dirty
 * flag, shows a toast if a PIN is stored, and closes. The two "show" checkboxes switch the input
 * types of the PIN and answer fields.
 */
package com.symerel.explorez.v1.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.settings.AppSettings;

public class SetupPinDialog extends Dialog {

	private Activity activity;

	private TextView errorText;
	private EditText pinField;
	private EditText emailField;
	private EditText answerField;
	private Spinner questionSpinner;
	private CheckBox showPinCheck;
	/**
	 * Holds the PIN field's input type from the layout, so hiding the PIN again restores exactly
	 * that type.
	 */
	private int pinInputType = 0;
	private CheckBox showAnswerCheck;
	private Button okButton;
	private Button cancelButton;

	public SetupPinDialog(Activity activity) {

		super(activity, AppSettings.getInstance().getDialogTheme());

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_setup_pin);

		this.activity = activity;

		((TextView) findViewById(R.id.tv_title)).setText(R.string.IDS_0221);

		pinField = (EditText) findViewById(R.id.edit_text_pin);
		pinField.setText(AppSettings.getInstance().getPin());
		pinInputType = pinField.getInputType();

		emailField = (EditText) findViewById(R.id.edit_text_email);
		String storedEmail = AppSettings.getInstance().getEmail();

		// When no email is stored, the field is filled with a placeholder domain instead of being
		// left empty.
		if (TextUtils.isEmpty(storedEmail)) {
			storedEmail = "@gmail.com";
		}

		emailField.setText(storedEmail);

		questionSpinner = (Spinner) findViewById(R.id.spinner_secret_question);
		// The stored query value is used directly as the spinner position, and OK saves the
		// position back the same way.
		questionSpinner.setSelection(AppSettings.getInstance().getSecurityQuery());

		answerField = (EditText) findViewById(R.id.edit_text_answer);
		answerField.setText(AppSettings.getInstance().getSecurityAnswer());

		errorText = (TextView) findViewById(R.id.text_error);

		okButton = (Button) findViewById(R.id.button_ok);

		showPinCheck = (CheckBox) findViewById(R.id.checkbox_show_pin);
		showPinCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
						} else {
							pinField.setInputType(pinInputType);
						}

						// Puts the cursor back at the end of the text after the input type
						// changes.
						pinField.setSelection(pinField.getText().length());
					}

				});

		showAnswerCheck = (CheckBox) findViewById(R.id.checkbox_show_answer);
		showAnswerCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							answerField
									.setInputType(InputType.TYPE_CLASS_TEXT);
						} else {
							// Hiding the answer sets a fixed text-password type rather than a
							// saved one, unlike the PIN field.
							answerField
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}

						answerField.setSelection(answerField.getText().length());

					}
				});

		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the previous error first, so a message left over from an earlier failed
				// attempt does not stay on screen.
				errorText.setText("");

				if (TextUtils.isEmpty(pinField.getText())) {
					errorText.setText(R.string.IDS_0222);
					return;
				}

				// A PIN needs at least 5 characters. "1234" is rejected, and 5 is formatted into
				// the message.
				if (pinField.getText().length() < 5) {
					errorText.setText(SetupPinDialog.this.activity.getString(
							R.string.IDS_0247, 5));
					return;
				}

				if (TextUtils.isEmpty(emailField.getText())) {
					errorText.setText(R.string.IDS_0353);
					return;
				}

				if (!FileOperations.isValidEmail(emailField.getText().toString())) {
					errorText.setText(R.string.IDS_0355);
					return;
				}

				if (TextUtils.isEmpty(answerField.getText())) {
					errorText.setText(R.string.IDS_0354);
					return;
				}

				// Nothing is saved until every check above has passed, so a failed check leaves
				// the stored settings untouched.
				AppSettings.getInstance().setPin(pinField.getText().toString());

				AppSettings.getInstance().setEmail(emailField.getText().toString());

				AppSettings.getInstance().setSecurityQuery(
						questionSpinner.getSelectedItemPosition());

				AppSettings.getInstance().setSecurityAnswer(
						answerField.getText().toString());

				AppSettings.getInstance().setPinConfigDirty(false);

				// Reads the PIN back from AppSettings, so the toast reflects what was stored by
				// setPin.
				if (!FileOperations.isNullOrEmpty(AppSettings.getInstance().getPin())) {

					Toast.makeText(SetupPinDialog.this.activity,
							App.getAppResources().getString(R.string.IDS_0286), Toast.LENGTH_LONG)
							.show();
				}

				dismiss();
			}
		});

		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
}
