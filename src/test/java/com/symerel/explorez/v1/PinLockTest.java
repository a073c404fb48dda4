/*
 * Launches the app from its launcher intent and walks through the PIN lock flows: first setup from
 * the home snackbar, unlocking with the keypad, resetting a lost PIN through a local server, and
 * shortcut and share-in launches that must pass the lock first. A fresh server starts before each
 * test and stops after it, and reset requests sent to it are read back for checks. Stored
 * credentials are written straight into AppSettings to put the app into a locked state. Keypad
 * digits are pressed by finding visible TextViews by their text. Activity hops are followed with
 * AppTestSupport.followStarted or the shadow application's queue of started intents, and delayed
 * snackbars are reached by advancing the clock.
 */
package com.symerel.explorez.v1;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.view.ResetPinActivity;
import com.symerel.explorez.v1.view.SetupPinDialog;
import com.symerel.explorez.v1.view.StorageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import vendor.VendorServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The PIN lock's jobs driven from the launcher: setup, unlock, lost PIN reset, shortcut and share-in launches. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /**
     * Stopped in tearDown even when a test has already stopped it to simulate a network failure.
     */
    private VendorServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity launcher() throws Exception {
        // The same intent the home screen icon sends, so the app picks its first screen itself.
        return AppTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static TextView find(View root, String text) {
        // Matches only shown views with exactly this text, so hidden duplicates are skipped; the
        // search is depth-first and returns the first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the whole window, including views outside the content layout.
     */
    private static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private void type(Activity pinScreen, String digits) {
        // Each digit clicks the keypad button whose label is that digit.
        for (char c : digits.toCharArray()) {
            find(pinScreen, String.valueOf(c)).performClick();
        }
    }

    /**
     * Setting the PIN is what makes launches stop at the lock screen in these tests.
     */
    private static void storeCredentials(String pin, String email, int query, String answer) {
        AppSettings s = AppSettings.getInstance();
        s.setPin(pin);
        s.setEmail(email);
        s.setSecurityQuery(query);
        s.setSecurityAnswer(answer);
    }

    @Test
    public void setupFromHomeSnackbarChecksEachFieldInOrderThenStores() throws Exception {
        // With no PIN stored, the launcher goes straight to the home screen.
        launcher();
        Activity home = AppTestSupport.followStarted();
        assertTrue(home instanceof StorageActivity);
        AppTestSupport.settle();
        // The setup snackbar appears only after a delay, so the clock is moved 7000 ms ahead.
        AppTestSupport.advance(7000);
        find(home, app.getString(R.string.IDS_0265)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetupPinDialog);
        EditText pin = dialog.findViewById(R.id.edit_text_pin);
        EditText email = dialog.findViewById(R.id.edit_text_email);
        EditText answer = dialog.findViewById(R.id.edit_text_answer);
        TextView error = dialog.findViewById(R.id.text_error);
        View ok = dialog.findViewById(R.id.button_ok);
        // Each row gives the PIN, email and answer, then the expected error. The rows test the
        // checks in order: empty PIN, a four-digit PIN with the message formatted with 5, missing
        // email, malformed email, then a missing answer.
        String[][] steps = {
                {"", "", "", app.getString(R.string.IDS_0222)},
                {"1234", "", "", app.getString(R.string.IDS_0247, 5)},
                {"12345", "", "", app.getString(R.string.IDS_0353)},
                {"12345", "me@", "", app.getString(R.string.IDS_0355)},
                {"12345", "me@mail.example", "", app.getString(R.string.IDS_0354)},
        };
        for (String[] step : steps) {
            pin.setText(step[0]);
            email.setText(step[1]);
            answer.setText(step[2]);
            ok.performClick();
            assertEquals(step[3], error.getText().toString());
            // No failing step may store a PIN.
            assertEquals("", AppSettings.getInstance().getPin());
        }
        ((Spinner) dialog.findViewById(R.id.spinner_secret_question)).setSelection(2);
        answer.setText("Rex");
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.IDS_0286), ShadowToast.getTextOfLatestToast());
        AppSettings s = AppSettings.getInstance();
        // All four values are joined into one string so a single assert covers them.
        assertEquals("12345|me@mail.example|2|Rex",
                s.getPin() + "|" + s.getEmail() + "|" + s.getSecurityQuery() + "|" + s.getSecurityAnswer());
    }

    @Test
    public void keypadEditsPinAndOnlyTheRightPinOpensHome() throws Exception {
        storeCredentials("24680", "me@mail.example", 0, "Rex");
        Activity pinScreen = launcher();
        assertNotNull(find(pinScreen, "me@mail.example"));
        TextView pinText = pinScreen.findViewById(R.id.text_pin);
        View backspace = pinScreen.findViewById(R.id.pin_button_backspace);
        // "135" then one backspace leaves "13", and "579" makes the wrong PIN "13579", which
        // starts nothing.
        type(pinScreen, "135");
        backspace.performClick();
        assertEquals("13", pinText.getText().toString());
        type(pinScreen, "579");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Six backspaces for five digits shows that backspace on an empty PIN leaves it empty.
        for (int i = 0; i < 6; i++) {
            backspace.performClick();
        }
        assertEquals("", pinText.getText().toString());
        type(pinScreen, "24680");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StorageActivity.class.getName(), next.getComponent().getClassName());
        // A correct PIN opens the home screen and closes the lock screen.
        assertTrue(pinScreen.isFinishing());
    }

    @Test
    public void lostPinSendsResetToServerAndHomeAsksForNewPin() throws Exception {
        storeCredentials("24680", "me@mail.example", 1, "Rex");
        Activity pinScreen = launcher();
        pinScreen.findViewById(R.id.text_lost_password).performClick();
        Activity reset = AppTestSupport.followStarted();
        assertTrue(reset instanceof ResetPinActivity);
        assertNotNull(find(reset, "me@mail.example"));
        // Query index 1 is shown as item 1 of the question array.
        assertNotNull(find(reset, app.getResources().getStringArray(R.array.IDS_0351)[1]));
        EditText answer = reset.findViewById(R.id.edit_text_answer);
        TextView status = reset.findViewById(R.id.text_error);
        answer.setText("Max");
        reset.findViewById(R.id.button_reset_pin).performClick();
        // A wrong answer shows an error at once; only one request reaches the server, so it is
        // checked before anything is sent.
        assertEquals(app.getString(R.string.IDS_0360), status.getText().toString());
        // The stored answer is "Rex", so this lowercase answer shows the comparison ignores case.
        answer.setText("rex");
        reset.findViewById(R.id.button_reset_pin).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> app.getString(R.string.IDS_0361).equals(status.getText().toString()), 10000));
        assertEquals(1, server.getResetRequests().size());
        assertEquals("me@mail.example", server.getResetRequests().get(0).email);
        // The request carries the stored email and the current PIN as its key.
        assertEquals("24680", server.getResetRequests().get(0).key);

        Activity home = AppTestSupport.launch(new Intent(app, StorageActivity.class));
        AppTestSupport.advance(1000);
        // After a reset, home prompts for a new PIN within a second.
        assertNotNull(find(home, app.getString(R.string.IDS_0372)));
        find(home, app.getString(R.string.IDS_0373)).performClick();
        Dialog setup = ShadowDialog.getLatestDialog();
        ((EditText) setup.findViewById(R.id.edit_text_pin)).setText("13579");
        setup.findViewById(R.id.button_ok).performClick();
        assertEquals("13579", AppSettings.getInstance().getPin());
        // Storing the new PIN clears the dirty flag.
        assertFalse(AppSettings.getInstance().isPinConfigDirty());
    }

    @Test
    public void resetShowsServerErrorAndNetworkFailureAndCancelCloses() throws Exception {
        // An empty email makes the server answer with an error, which shows the first status.
        storeCredentials("24680", "", 0, "Rex");
        Activity reset = AppTestSupport.launch(new Intent(app, ResetPinActivity.class));
        TextView status = reset.findViewById(R.id.text_error);
        ((EditText) reset.findViewById(R.id.edit_text_answer)).setText("Rex");
        reset.findViewById(R.id.button_reset_pin).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> app.getString(R.string.IDS_0362).equals(status.getText().toString()), 10000));
        server.stop();
        reset.findViewById(R.id.button_reset_pin).performClick();
        // With the server down the request fails on the network, so this wait is longer.
        assertTrue(AppTestSupport.waitUntil(() -> app.getString(R.string.IDS_0363).equals(status.getText().toString()), 20000));
        // Neither failed reset marks the PIN configuration dirty.
        assertFalse(AppSettings.getInstance().isPinConfigDirty());
        reset.findViewById(R.id.button_cancel).performClick();
        assertTrue(reset.isFinishing());
    }

    private File makeFile(String dir, String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        // Five bytes of text, so the file exists and has content to view.
        Files.write(file.toPath(), "hello".getBytes());
        return file;
    }

    @Test
    public void shortcutOpensFileInItsFolderAndAsksPinFirstWhenSet() throws Exception {
        File file = makeFile("docs", "note.txt");
        Intent shortcut = new Intent(Constants.Actions.actionOpenShortcut)
                .setClassName(app, "com.symerel.explorez.v1.view.AuthenticateActivity")
                .putExtra(Constants.ExtraKeys.extraFileEntryShortcut, file.getAbsolutePath());
        // With no PIN stored, the shortcut goes straight to the browser, opened in the file's
        // folder.
        AppTestSupport.launch(shortcut);
        MainActivity main = (MainActivity) AppTestSupport.followStarted();
        assertEquals(file.getParentFile(), main.getCurrentDir());
        AppTestSupport.settle();
        // The file is viewed only after a delay, hence the settle and the extra second.
        AppTestSupport.advance(1000);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());

        storeCredentials("24680", "me@mail.example", 0, "Rex");
        Activity pinScreen = AppTestSupport.launch(shortcut);
        // With a PIN stored, the same shortcut stops at the lock screen and starts nothing yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        type(pinScreen, "24680");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The unlock passes the shortcut path on to the browser.
        assertEquals(file.getAbsolutePath(), next.getStringExtra(Constants.ExtraKeys.extraFileEntryShortcut));
    }

    /** A content provider whose rows carry the MediaStore DATA column, except under /nodata. */
    public static class Media extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Paths under /nodata get a display-name column instead of _data, so they cannot be
            // mapped to a file.
            boolean data = !uri.getPath().startsWith("/nodata");
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{data ? "_data" : "_display_name"});
            c.addRow(new Object[]{uri.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private Intent share(String action, Intent intent) {
        intent.setAction(action).setType("text/plain");
        // Resolves the activity that accepts this action with a text/plain type and makes the
        // intent explicit, the way a share sheet would.
        return intent.setComponent(intent.resolveActivity(app.getPackageManager()));
    }

    @Test
    public void shareInOfFileAndContentUrisOpensFolderWithActionsAfterPin() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers Media under the authority used by the content URIs below.
        org.robolectric.Robolectric.setupContentProvider(Media.class, "media.test");
        storeCredentials("24680", "me@mail.example", 0, "Rex");
        File a = makeFile("in", "a.txt");
        File b = makeFile("in", "b.txt");
        java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
        uris.add(Uri.fromFile(a));
        // Both URIs point into the same folder, so the browser opens there with both selected.
        uris.add(Uri.parse("content://media.test" + b.getAbsolutePath()));
        type(AppTestSupport.launch(share(Intent.ACTION_SEND_MULTIPLE,
                new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris))), "24680");
        MainActivity main = (MainActivity) AppTestSupport.followStarted();
        assertEquals(a.getParentFile(), main.getCurrentDir());
        Dialog actions = ShadowDialog.getLatestDialog();
        // The actions dialog names the count of shared items, here 2.
        assertNotNull(find(actions.getWindow().getDecorView(), app.getString(R.string.IDS_0330, 2)));
        for (int id : new int[]{R.id.rb_share, R.id.rb_copy, R.id.rb_cut, R.id.rb_shred, R.id.rb_delete, R.id.rb_zip}) {
            assertTrue(actions.findViewById(id).isShown());
        }
        actions.findViewById(R.id.rb_copy).performClick();
        actions.findViewById(R.id.button_ok).performClick();
        // Copy from that dialog toasts with the same count.
        assertEquals(app.getString(R.string.IDS_0212, 2), ShadowToast.getTextOfLatestToast());

        for (String uri : new String[]{"http://host.example/x.txt", "content://media.test/nodata/x.txt"}) {
            ShadowToast.reset();
            AppTestSupport.launch(share(Intent.ACTION_SEND, new Intent().putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))));
            // An http URI, and a content URI without a file path, are both refused with the same
            // toast; the URI is the failure message.
            assertEquals(uri, app.getString(R.string.IDS_0374), ShadowToast.getTextOfLatestToast());
        }
        // a send straight to the browser, without the lock screen's session, still opens it
        assertNotNull(AppTestSupport.launch(new Intent(Intent.ACTION_SEND).setClass(app, MainActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(a))));
    }

    @Test
    public void upsellSnackbarWithPinButNoAnswerOpensSetup() throws Exception {
        // A stored PIN with an empty security answer still leads to the setup prompt on the home
        // screen.
        storeCredentials("24680", "me@mail.example", 0, "");
        type(launcher(), "24680");
        Activity home = AppTestSupport.followStarted();
        AppTestSupport.settle();
        AppTestSupport.advance(3000);
        find(home, app.getString(R.string.IDS_0265)).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetupPinDialog);
        // Opening setup from the snackbar marks the prompt as acknowledged.
        assertTrue(AppSettings.getInstance().isPromptAcked());
    }
}
