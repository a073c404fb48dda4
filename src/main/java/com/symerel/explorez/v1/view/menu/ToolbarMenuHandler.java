/*
 * Handles clicks from a support Toolbar menu by passing each item to the shared FileMenuHandler
 * logic and returning its handled result.
 */
package com.symerel.explorez.v1.view.menu;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ToolbarMenuHandler extends FileMenuHandler implements Toolbar.OnMenuItemClickListener {

    public ToolbarMenuHandler(Activity activity) {
        super(activity);
    }

    // for toolbar menu
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return super.handleItemClick(item);
    }
}
