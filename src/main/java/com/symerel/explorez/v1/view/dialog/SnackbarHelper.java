/*
 * Shows snackbars anchored to one floating action button held in a static field, which
 * setFloatingButton must fill before anything can appear. The two shorter methods pass nulls into
 * showSnackbarWithCallback, which sets the duration from whether an action is present, adds the
 * optional callback and turns the message text white.
 */
package com.symerel.explorez.v1.view.dialog;

import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.c.MenuEntry;

public class SnackbarHelper {

    /**
     * Shared by all callers; it holds a view reference until it is replaced.
     */
    private static FloatingActionButton fab;

    public static void setFloatingButton(FloatingActionButton floatingButton) {
        fab = floatingButton;
    }

    public static void showSnackbar(String message) {
        showSnackbarWithCallback(message,null,null);
    }

    public static void showSnackbarWithAction(String message, MenuEntry entry) {
        showSnackbarWithCallback(message,entry,null);
    }

    public static void showSnackbarWithCallback(String message, MenuEntry entry, Snackbar.Callback callback) {
        // With no anchor registered, every show call returns silently without an error.
        if(fab == null) return;

        int duration = Snackbar.LENGTH_LONG;
        // A snackbar with an action stays until it is dismissed, so the user has time to tap it;
        // one without an action closes after the long timeout.
        if(entry != null) duration = Snackbar.LENGTH_INDEFINITE;

        Snackbar snackbar = Snackbar.make(fab, message, duration);
        if(entry != null) snackbar.setAction(entry.getTitle(), entry.getListener());

        if (callback != null) snackbar.setCallback(callback);

        View sbView = snackbar.getView();
        // snackbar_text is the design library's id for the message TextView inside the snackbar
        // layout.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();

    }

}
