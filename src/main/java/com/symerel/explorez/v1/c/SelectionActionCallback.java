/*
 * Action mode callback for selecting FileItems in MainActivity. It inflates action_menu only when
 * the list is non-empty, toggles select-all through the activity's file adapter, and finishes the
 * mode on cancel. The constructor casts the activity to MainActivity, so it must be one.
 */
package com.symerel.explorez.v1.c;

import android.app.Activity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.model.FileItem;

import java.util.List;

public abstract class SelectionActionCallback implements android.support.v7.view.ActionMode.Callback {

	private static final String logTag = SelectionActionCallback.class.getSimpleName();
	
	private boolean allChecked = false;

	private MainActivity activity;
	private List<FileItem> items;


	/**
	 * Returning false reports that the menu was not changed on refresh.
	 */
	@Override
	public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
		return false;
	}


	public SelectionActionCallback(Activity activity, List<FileItem> items) {
		this.activity = (MainActivity) activity;
		this.items = items;
	}


	@Override
	public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {

		// Returning false keeps the action mode from starting when there is nothing to select.
		if (items.size() == 0) {
			return false;
		}

		activity.getMenuInflater().inflate(R.menu.action_menu, menu);
		return true;
	}


	@Override
	public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {      /* Handle item selection */

		switch (item.getItemId()) {

		// The first press selects every item and the next clears them. The flag changes only here.
		case R.id.menu_check_all:
			allChecked = !allChecked;          // Toggle checked all
			activity.getFileAdapter().setAllSelected(allChecked);
			return true;

		case R.id.menu_cancel:
			mode.finish(); 
			return true;

		// Unknown ids are logged but still reported as handled.
		default:
			Log.d(logTag, " > onActionItemClicked() > invalid actionId = " + item.getItemId());
			return true;
		}
	}
	

}
