/*
 * Resets the PIN after the user answers the stored secret question. bindViews fills in the stored
 * email and question and wires the buttons. On a correct answer, the reset button starts
 * ResetPinTask with this activity and a request holding the stored email and current PIN.
 * handleResult then shows a message for the status string it is given; after a sent status, the
 * done flag turns the reset button into an OK button that just closes the screen.
 */
package com.symerel.explorez.v1.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.security.CredentialChecks;
import com.symerel.explorez.v1.model.ResetRequest;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.task.ResetPinTask;

public class ResetPinActivity extends Activity {

    LinearLayout questionLayout;
    EditText answerEdit;
    CheckBox showAnswerCheckBox;
    TextView errorText;
    TextView registeredEmailText;
    TextView secretQuestionText;

    Button resetButton;
    Button cancelButton;

    /**
     * Set only by handleResult on a sent status. Once true, the reset button finishes the activity
     * instead of sending again.
     */
    Boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Configure theme
        setTheme(AppSettings.getInstance().getThemeResId());

        // Continue processing the rest of the Activity
        super.onCreate(savedInstanceState);

        // Inflate the view
        setContentView(R.layout.activity_reset_pin);

        // Bind the views to manipulate
        bindViews();
    }

    private void bindViews() {
        // Wrapper to users answer to secret question
        questionLayout = findViewById(R.id.layout_reset_by_question);

        // Answer to secret question, shown in cleartext when checked
        answerEdit = findViewById(R.id.edit_text_answer);
        showAnswerCheckBox = findViewById(R.id.checkbox_show_answer);
        showAnswerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The plain text class shows the answer, and adding the password variation masks
                // it again.
                if(isChecked) {
                    answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    answerEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type can move the cursor, so the cursor is put back at the
                // end of the answer.
                answerEdit.setSelection(answerEdit.getText().length());
            }
        });

        // Text view for errors/status messages
        errorText = findViewById(R.id.text_error);

        // Text view for email token
        registeredEmailText = findViewById(R.id.tv_registered_email);
        registeredEmailText.setText(CredentialChecks.getStoredEmail());

        // Text view for secret question
        secretQuestionText = findViewById(R.id.tv_secret_question);
        secretQuestionText.setText(AppSettings.getInstance().getSecurityQuestion(R.array.IDS_0351));

        // Reset PIN button
        resetButton = findViewById(R.id.button_reset_pin);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps an earlier message from lingering beside the new outcome.
                errorText.setText("");
                if(done) {
                    finish();
                    return;
                }
                // A wrong answer only shows an error and keeps the screen open for another try;
                // nothing is sent.
                if(!CredentialChecks.checkAnswer(answerEdit.getText().toString())) {
                    String message = ResetPinActivity.this.getString(R.string.IDS_0360);
                    errorText.setText(message);
                    return;
                }
                ResetRequest request =
                        new ResetRequest(CredentialChecks.getStoredEmail(),
                                AppSettings.getInstance().getPin());
                new ResetPinTask(ResetPinActivity.this).execute(request);
                // This interim message stays until handleResult sets another one.
                String message = ResetPinActivity.this.getString(R.string.IDS_0365);
                errorText.setText(message);
            }
        });

        // Cancel button
        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps a status to a message. The sent status marks the flow done, the error status shows one
     * message, and any other value falls through to a third.
     */
    public void handleResult(String result) {
        if(result.equals(Constants.Status.statusSent)) {
            done = true;
            String message = this.getString(R.string.IDS_0361);
            errorText.setText(message);
            // The relabelled button matches the done branch in the click listener, where the next
            // press just closes the screen.
            resetButton.setText(android.R.string.ok);
            AppSettings.getInstance().setPinConfigDirty(true);
        } else if(result.equals(Constants.Status.statusError)) {
            String message = this.getString(R.string.IDS_0362);
            errorText.setText(message);
        } else {
            String message = this.getString(R.string.IDS_0363);
            errorText.setText(message);
        }
    }
}
