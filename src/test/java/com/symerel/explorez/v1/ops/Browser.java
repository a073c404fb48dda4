package com.symerel.explorez.v1.ops;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.symerel.explorez.v1.AppTestSupport;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.model.FileItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** The file browser opened on a tree of our own (a.txt, dir/b.txt, dir/sub/c.txt, dst/), driven as a user does. */
class Browser {
    final File root = new File(Environment.getExternalStorageDirectory(), "t");
    MainActivity act;
    GridView grid;

    Browser(String... prefs) throws Exception {
        new File(root, "dir/sub").mkdirs();
        new File(root, "dst").mkdirs();
        write("a.txt", "hello");
        write("dir/b.txt", "world!");
        write("dir/sub/c.txt", "1234567");
        for (int i = 0; i < prefs.length; i += 2) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
            (prefs[i + 1].equals("true") ? edit.putBoolean(prefs[i], true) : edit.putString(prefs[i], prefs[i + 1])).commit();
        }
        open(root);
    }

    void open(File dir) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        act = (MainActivity) AppTestSupport.launch(intent.putExtra("com.symerel.explorez.v1.extra.FOLDER", dir.getPath()));
        grid = act.findViewById(R.id.gridview_files);
        AppTestSupport.waitUntil(() -> grid.getCount() > 0, 5000);
    }

    void write(String path, String text) throws Exception {
        Files.write(new File(root, path).toPath(), text.getBytes());
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()));
    }

    int pos(String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((FileItem) grid.getItemAtPosition(i)).getName().equals(name)) return i;
        }
        return -1;
    }

    boolean listed(String name) throws Exception {
        return AppTestSupport.waitUntil(() -> pos(name) >= 0, 3000);
    }

    void tap(String name) throws Exception {
        int p = pos(name);
        grid.performItemClick(grid.getChildAt(p), p, p);
        AppTestSupport.waitUntil(() -> act.getCurrentDir().getName().equals(name), 3000);
        AppTestSupport.settle();
    }

    void up() throws Exception {
        String parent = act.getCurrentDir().getParentFile().getName();
        shadowOf(act).clickMenuItem(R.id.menu_nav_parent);
        AppTestSupport.waitUntil(() -> act.getCurrentDir().getName().equals(parent), 3000);
        AppTestSupport.settle();
    }

    void longClick(String name) throws Exception {
        int p = pos(name);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(p), p, p);
        AppTestSupport.settle();
    }

    Toolbar bottom() {
        return act.findViewById(R.id.toolbar_bottom);
    }

    /** Picks an item of the bottom toolbar (selection mode). */
    void pick(int id) throws Exception {
        bottom().getMenu().performIdentifierAction(id, 0);
        AppTestSupport.settle();
    }

    /** Opens the row's popup menu and picks an item. */
    void popup(String name, int id) throws Exception {
        grid.getChildAt(pos(name)).findViewById(R.id.explorer_popup).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        AppTestSupport.settle();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String dialogText() {
        return ShadowDialog.getLatestDialog().isShowing() ? texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()) : "";
    }

    void ok() throws Exception {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
    }

    void typeAndOk(String text) throws Exception {
        edit(dialog().getWindow().getDecorView()).setText(text);
        ok();
    }

    boolean toast(String text) throws Exception {
        return AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    boolean shows(String text) throws Exception {
        return AppTestSupport.waitUntil(() -> dialogText().contains(text), 5000);
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    static EditText edit(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return v instanceof EditText ? (EditText) v : null;
    }
}
