/*
 * Handles clicks from a PopupMenu by passing each chosen item to the shared FileMenuHandler logic
 * and returning whether it was handled.
 */
package com.symerel.explorez.v1.view.menu;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

public class PopupMenuHandler extends FileMenuHandler implements PopupMenu.OnMenuItemClickListener {

    public PopupMenuHandler(Activity activity) {
        super(activity);

    }

    // for popup menus
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return super.handleItemClick(item);
    }

}
