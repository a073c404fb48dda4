/*
 * Shows each StorageDevice as a row of the storage_item layout, with an icon, a colored usage bar,
 * a label of type and total size, and the root path. getView reuses rows through a ViewHolder kept
 * in the view's tag. Each row's popup button opens a menu whose actions read the holder's current
 * item at click time. Binding row 0 also shows a tooltip next to that button once; the tooltip
 * field holds it until its callback clears it. The explore action casts the activity to
 * StorageActivity, so the adapter must be hosted by one.
 */
package com.symerel.explorez.v1.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.archive.FileActions;
import com.symerel.explorez.v1.archive.TooltipFlags;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.util.UiUtils;
import com.symerel.explorez.v1.util.system.IntentUtils;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.model.StorageDevice;
import com.symerel.explorez.v1.view.StorageActivity;

import it.sephiroth.android.library.tooltip.b_2;

import java.util.List;

public class StorageAdapter extends ArrayAdapter {

	private static final String logTag = StorageAdapter.class.getSimpleName();
	
	
	private Activity activity;

	private List<StorageDevice> items;
	private LayoutInflater inflater;

	/**
	 * The tooltip built by showTooltip. It is null until first built, and the tooltip's
	 * four-argument callback sets it back to null.
	 */
	private it.sephiroth.android.library.tooltip.b_2.f tooltip;


	static String getLogTag() {
		return logTag;
	}


	/**
	 * Returns the StorageDevice at position, as getStorageItem does; an out-of-range position
	 * throws from List.get.
	 */
	@Override
	public Object getItem(int position) {
		return getStorageItem(position);
	}


	public StorageAdapter(Activity activity, List<StorageDevice> items) {

		super(activity, R.layout.storage_item, items);
		this.activity = activity;

		this.items = items;

		inflater = this.activity.getLayoutInflater();
	}


	@Override
	public int getCount() {
		return items.size();
	}


	public StorageDevice getStorageItem(int position) {
		return items.get(position);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StorageDevice item = items.get(position);

		View view = convertView;

		// A recycled row already carries its ViewHolder in the tag, so findViewById runs only for
		// a newly inflated row.
		if (convertView == null) {

			view = inflater.inflate(R.layout.storage_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.storage_gv_item_icon);
			holder.usageBar = (ProgressBar) view.findViewById(R.id.pb_storage_size);
			holder.nameView = (TextView) view.findViewById(R.id.storage_gv_item_name);
			holder.pathView = (TextView) view.findViewById(R.id.storage_gv_item_path);
			holder.popupButton = (ImageView) view.findViewById(R.id.storage_gv_item_popup);
			
			holder.item = item;
			
			view.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) view.getTag();
		// Reassigned on every bind because a recycled row may have shown another device before.
		holder.item = item;

		holder.icon.setImageDrawable(App.getAppContext().getDrawable(R.mipmap.filetype_storage));
		holder.updateUsage(item);  
		holder.nameView.setText(item.getType().toString() + " (" + FileUtils.formatSize(item.getTotal()) + ")");
		holder.pathView.setText(item.getRoot().getAbsolutePath());

		
		// The listener is replaced on each bind and captures the holder, not the item, so its
		// actions use whichever device the row shows when clicked.
		holder.popupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PopupMenu popup = new PopupMenu(
					    new ContextThemeWrapper(activity.getApplicationContext(),
					    	AppSettings.getInstance().getDialogTheme()), v);

				MenuInflater inflater = popup.getMenuInflater();
			    inflater.inflate(R.menu.storage_item_popup_menu, popup.getMenu());
			    
			    popup.show();
			    
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						
						// Each branch uses the root of the row's current device. An id outside
						// these three falls through and is still reported as handled.
						if (menuItem.getItemId() == R.id.menu_storage_explore) {
							((StorageActivity)activity).openFolder(holder.item.getRoot().getAbsolutePath());
							
						} else if (menuItem.getItemId() == R.id.menu_media_rescan) {
							FileActions.notifyMediaChange(activity, holder.item.getRoot(), true );
							
						} else if (menuItem.getItemId() == R.id.menu_storage_properties) {
							IntentUtils.startAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
							
						} 
						
						return true;
					}
				});
			}
		});
		
		
		// Only a bind of the first row asks for the tooltip, and showTooltip returns early once
		// TooltipFlags records it as shown.
		if (position == 0 ) {
			showTooltip(holder);
		}			

		return view;
	}


	private void showTooltip(final ViewHolder holder) {

		// show the tooltip only once
		if ( TooltipFlags.isStorageOptionsTipShown() ) {
			return;
		}

		// A new tooltip is built only if none exists or the previous one is no longer shown.
		// Otherwise this call only logs and leaves the flag unset, so a later bind of row 0 can
		// try again.
		if ( tooltip == null || !tooltip.isShown() ) {
			tooltip = b_2.a(
					this.activity,
					new b_2.b_3(101)
					.b(activity.getResources().getDisplayMetrics().widthPixels / 2)
					.a(holder.popupButton, b_2.e.LEFT)
					.a(b_2.d.f, 3000L)					
					.a(activity.getString( R.string.IDS_0262 ) )
					.a(false)
					.a(200L)
					.b(50L)

					// custom style for the tooltip
					.a(R.style.ToolTipLayoutCustomStyle)

					.a(new b_2.c() {

						@Override
						public void a(b_2.f tooltip) {
						}

						@Override
						public void b(b_2.f tooltip) {
						}

						@Override
						public void c(b_2.f tooltip) {
						}

						@Override
						public void a(b_2.f tooltip, boolean fromUser, boolean containsTouch) {
							Log.w(StorageAdapter.getLogTag(), "onTooltipClose: " + tooltip + ", fromUser: " + fromUser + ", containsTouch: " + containsTouch);
							// cleaning up the runtime reference
							StorageAdapter.this.tooltip = null;							
						}
					}).a());

			tooltip.a();
			
			// save the flag in order to show the tooltip only once
			TooltipFlags.setStorageOptionsTipShown(true);
		} else {
			Log.w(logTag, "failed to show tooltip");
		}

	}



	/**
	 * The id is just the position, so ids change if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {		
		return position;
	}


	/**
	 * Row view references plus the device last bound to the row.
	 */
	private class ViewHolder {

		StorageDevice item;
		ImageView icon;
		ProgressBar usageBar;
		TextView nameView;
		TextView pathView;
		ImageView popupButton;


		/**
		 * Picks the bar color from thresholds on the integer percent: above 85 is the error color,
		 * 66 to 85 the warning color, and 65 or less green. For example, 70 gives warning and 90
		 * gives error. The same percent then becomes the bar's progress.
		 */
		public void updateUsage(StorageDevice item) {
			int percent = UiUtils.getPercent(item.getUsed(), item.getTotal());

			// color code
			if (percent > 85) {
				usageBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.genericTextError), PorterDuff.Mode.SRC_IN);
			} else if (percent <= 85 && percent > 65) {
				usageBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.genericTextWarning), PorterDuff.Mode.SRC_IN);
			} else {
				usageBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.genericGreen), PorterDuff.Mode.SRC_IN);
			}

			usageBar.setProgress(percent);
		}
	}


}
