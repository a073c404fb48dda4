/*
 * Shows a modal dialog that asks the user to pick one action for the files held in a
 * TransferState, and passes that choice to FileActions. The title shows how many files are
 * involved. On OK, the checked radio button's id is translated to the matching menu item id, so
 * the same FileActions.handleMenuAction path used for menu commands does the work. The dialog then
 * closes. Cancel just closes the dialog and does nothing to the files.
 */
package com.symerel.explorez.v1.view;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.model.TransferState;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.archive.FileActions;

public class ActionsDialog extends Dialog {
    private static final String TAG = ActionsDialog.class.getSimpleName();
    private MainActivity activity;
    private TransferState model;
    private RadioGroup actionGroup;

    public ActionsDialog(MainActivity activity, TransferState model) {
        super(activity, AppSettings.getInstance().getDialogTheme());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_actions);
        // Back presses and outside taps do not close the dialog, so only the OK and Cancel buttons
        // can end it.
        setCancelable(false);

        this.activity = activity;
        this.model = model;
        int count = this.model.getFiles().size();

        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText(this.activity.getString(R.string.IDS_0330, count));
        TextView promptText = findViewById(R.id.tv_prompt);
        promptText.setText(R.string.IDS_0331);

        actionGroup = findViewById(R.id.rg_actions);

        Button okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radio ids are swapped for menu ids because handleMenuAction works on menu ids.
                // An id with no matching branch passes through unchanged, including the -1 that
                // RadioGroup returns when nothing is checked.
                int resId = actionGroup.getCheckedRadioButtonId();
                if (resId == R.id.rb_share) {
                    resId = R.id.menu_share;
                } else if (resId == R.id.rb_copy) {
                    resId = R.id.menu_copy;
                } else if (resId == R.id.rb_cut) {
                    resId = R.id.menu_cut;
                } else if (resId == R.id.rb_shred) {
                    resId = R.id.menu_shred;
                } else if (resId == R.id.rb_delete) {
                    resId = R.id.menu_delete;
                } else if (resId == R.id.rb_zip) {
                    resId = R.id.menu_zip;
                }

                FileActions.handleMenuAction(ActionsDialog.this.model.getFiles(),
                        resId,
                        ActionsDialog.this.activity);

                // Dismissal happens after the action has been handed off, so the dialog closes
                // whether or not the action finishes.
                dismiss();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
