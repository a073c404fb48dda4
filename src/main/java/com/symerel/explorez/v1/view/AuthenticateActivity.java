/*
 * Guards entry with a PIN keypad and then forwards to MainActivity or StorageActivity. onCreate
 * first turns an incoming single or multiple share into a TransferState and sets the theme, then
 * forwards at once when no password is stored. Otherwise the digit buttons append to the PIN text,
 * and a text watcher forwards as soon as that text matches the password. Shortcut launches hand
 * the shortcut's file path to MainActivity; other launches pass the share request when one was
 * accepted and otherwise open StorageActivity.
 */
package com.symerel.explorez.v1.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.security.CredentialChecks;
import com.symerel.explorez.v1.model.TransferState;
import com.symerel.explorez.v1.settings.AppPrefs;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.archive.UriFileResolver;
import com.symerel.explorez.v1.view.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AuthenticateActivity extends Activity implements View.OnClickListener {

    private static final String TAG = AuthenticateActivity.class.getSimpleName();

    /**
     * Action of the launching intent, kept so isShortcutLaunch can test it and the forwarded
     * intent can carry it on.
     */
    String action;
    /**
     * True only after handleSend or handleSendMultiple accepts a share. It stays false on a plain
     * launch, which routes that case to StorageActivity.
     */
    boolean shareAccepted;

    Button digit1Button;
    Button digit2Button;
    Button digit3Button;
    Button digit4Button;
    Button digit5Button;
    Button digit6Button;
    Button digit7Button;
    Button digit8Button;
    Button digit9Button;
    Button digit0Button;
    ImageButton backspaceButton;
    TextView pinText;
    TextView emailText;
    TextView lostPasswordText;

    // Share In
    TransferState shareRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Share In
        this.shareRequest = new TransferState();

        // Handle incoming Intent Action Send / Send Multiple
        Intent intent = getIntent();
        action = intent.getAction();
        String type = intent.getType();
        // A share is handled only when it declares a MIME type. A failed conversion shows a toast,
        // but the launch still continues to the PIN check.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Log.d(TAG, "INTENT SEND >>" + type);
            this.shareAccepted = handleSend(intent);//Handle pushed Intent Action Send
            if(!this.shareAccepted) {
                DialogHelper.showToast(R.string.IDS_0374);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            Log.d(TAG, "INTENT SEND MULTIPLE >>" + type);
            this.shareAccepted = handleSendMultiple(intent);//Handle pushed Intent Action Send Multiple
            if(!this.shareAccepted) {
                DialogHelper.showToast(R.string.IDS_0374);
            }
        }

        // Configure theme
        setTheme(AppSettings.getInstance().getThemeResId());

        // Continue processing the rest of the Activity
        super.onCreate(savedInstanceState);

        // Open the main activity upon launch from shortcut
        if(isShortcutLaunch()) {
            // A shortcut launch with no password set forwards straight away and returns before the
            // keypad layout is inflated.
            if(!CredentialChecks.hasPassword()) {
                openShortcut();
                return;
            }
        } else if(!CredentialChecks.hasPassword()) {
            // Without a stored password, a normal launch forwards to MainActivity when a share was
            // accepted and otherwise to StorageActivity.
            this.openMainOrStorage(this.shareAccepted);
        }

        setContentView(R.layout.activity_pin);
        bindViews();

        AppPrefs.getInstance().initialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

        // The cast holds because this listener is attached only to the ten digit Buttons; the
        // backspace ImageButton gets its own listener. Each press appends the button's label,
        // which triggers the PIN watcher.
        Button btn = (Button) v;
        pinText.append(btn.getText());

    }

    private void bindViews() {
        setTitle(R.string.IDS_0223);

        digit0Button = findViewById(R.id.pin_button_0);
        digit0Button.setOnClickListener(this);

        digit1Button = findViewById(R.id.pin_button_1);
        digit1Button.setOnClickListener(this);

        digit2Button = findViewById(R.id.pin_button_2);
        digit2Button.setOnClickListener(this);

        digit3Button = findViewById(R.id.pin_button_3);
        digit3Button.setOnClickListener(this);

        digit4Button = findViewById(R.id.pin_button_4);
        digit4Button.setOnClickListener(this);

        digit5Button = findViewById(R.id.pin_button_5);
        digit5Button.setOnClickListener(this);

        digit6Button = findViewById(R.id.pin_button_6);
        digit6Button.setOnClickListener(this);

        digit7Button = findViewById(R.id.pin_button_7);
        digit7Button.setOnClickListener(this);

        digit8Button = findViewById(R.id.pin_button_8);
        digit8Button.setOnClickListener(this);

        digit9Button = findViewById(R.id.pin_button_9);
        digit9Button.setOnClickListener(this);

        backspaceButton = findViewById(R.id.pin_button_backspace);
        // Removes the last character and leaves empty text untouched. pinText is assigned further
        // down, but this listener reads it only when clicked, after bindViews has returned.
        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinText.getText().toString();
                if(pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                    pinText.setText(pin);
                }
            }
        });

        pinText = findViewById(R.id.text_pin);
        // Every append or deletion re-checks the whole text, so there is no submit step. With a
        // four-digit password, the fourth matching digit forwards immediately.
        pinText.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(android.text.Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = s.toString();
                if(CredentialChecks.checkPassword(password)) {
                    if(isShortcutLaunch()) {
                        openShortcut();
                    } else {
                        openMainOrStorage(shareAccepted);
                    }
                }
            }
        });

        emailText = findViewById(R.id.text_email);
        // The stored email is shown only when it is non-empty; otherwise the
        // view keeps its layout visibility.
        String email = CredentialChecks.getStoredEmail();
        if(!FileOperations.isNullOrEmpty(email)) {
            emailText.setText(email);
            emailText.setVisibility(View.VISIBLE);
        }

        lostPasswordText = findViewById(R.id.text_lost_password);
        lostPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so leaving the reset screen returns to the
                // keypad.
                Intent intent = new Intent(AuthenticateActivity.this, ResetPinActivity.class);
                startActivity(intent);
            }
        });
    }

    private boolean isShortcutLaunch() {
        // Requiring extras guarantees that openShortcut can read the file path from getExtras()
        // without a null bundle.
        return Constants.Actions.actionOpenShortcut.equals(action) && getIntent().getExtras() != null;
    }

    private void openShortcut() {
        // The original action is copied onto the forwarded intent along with the path, and
        // finish() takes the PIN screen off the back stack.
        String filePath = getIntent().getExtras().getString(Constants.ExtraKeys.extraFileEntryShortcut);
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra(Constants.ExtraKeys.extraFileEntryShortcut, filePath);
        mainIntent.setAction(action);
        startActivity(mainIntent);
        finish();
    }

    /**
     * openMain carries shareAccepted. True opens MainActivity with the share request; false opens
     * StorageActivity.
     */
    private void openMainOrStorage(boolean openMain) {
        if (openMain) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            // shareRequest is the TransferState built by handleSend or handleSendMultiple. When a
            // single share had no stream, it is still the empty one made at the top of onCreate.
            mainIntent.putExtra(Constants.ExtraKeys.extraShredderSession, this.shareRequest);
            mainIntent.setAction(action);
            startActivity(mainIntent);
            finish();
        } else {
            startActivity(new Intent(this, StorageActivity.class));
            finish();
        }
    }

    /**
     *  Handle the Send (single file) and convert it to TransferState
     */
    private boolean handleSend(Intent intent) {
        // Returns true when no stream extra is present, leaving the default TransferState in
        // place, and false only when the URI cannot be resolved to a File. The request's path is
        // the file's parent directory: a resolved /sdcard/Download/a.pdf gives /sdcard/Download.
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        List<File> filesLocation = new ArrayList<>();
        if (fileUri != null) {
            File resolvedFile = UriFileResolver.resolve(this, fileUri);
            if(resolvedFile == null) {
                return false;
            }
            String path = resolvedFile.getParent();
            filesLocation.add(resolvedFile);//Add one file

            Log.d(TAG, "FILE SEND >>" + resolvedFile.getAbsolutePath());

            this.shareRequest = new TransferState(true, path, filesLocation);
        }
        return true;
    }

    /**
     * Handle the Send (multiple-files) and convert it to TransferState
     */
    private boolean handleSendMultiple(Intent intent) {
        // Unresolvable URIs are skipped, and each resolved file overwrites path, so path ends as
        // the parent of the last one. For example, three URIs where the second fails give two
        // files and the third file's directory. Returns false when the extra is missing or nothing
        // resolved, and leaves shareRequest untouched in that case.
        ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String path = "";
        List<File> filesLocation = new ArrayList<>();
        if (fileUris != null) {
            Log.d(TAG, "FILE(s) SEND >>" + fileUris.size());
            File resolvedFile;
            for (Uri uri : fileUris) {
                resolvedFile = UriFileResolver.resolve(this, uri);
                if (resolvedFile != null) {
                    path = resolvedFile.getParent();
                    filesLocation.add(resolvedFile);//Add one file

                    Log.d(TAG, "\tSEND >>" + resolvedFile.getAbsolutePath());
                }
            }
            if(filesLocation.size() > 0) {
                this.shareRequest = new TransferState(true, path, filesLocation);
                return true;
            } else {
                return false;
            }

        }
        return false;
    }
}
