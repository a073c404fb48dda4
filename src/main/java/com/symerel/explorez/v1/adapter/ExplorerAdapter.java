/*
 * Binds a list of FileItem objects to rows of a file explorer list. Each row shows the name, icon
 * or picture thumbnail, size summary and date, plus either a selection checkbox or a context-menu
 * button. Selection state lives on each FileItem. The checkbox, toggleItem and setAllSelected
 * write to it, and after each change the hosting MainActivity is asked to refresh its selection
 * title. Selection mode is a static flag, so all adapter instances share it. Turning it off clears
 * every selection.
 */
package com.symerel.explorez.v1.adapter;

import android.app.Activity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.symerel.explorez.v1.AppEnums;
import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.c.MenuItemFilter;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.model.FileItem;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.view.menu.PopupMenuHandler;

import java.util.ArrayList;
import java.util.List;

public class ExplorerAdapter extends ArrayAdapter {

    private static final String logTag = ExplorerAdapter.class.getSimpleName();

    private MainActivity activity;
    private List<FileItem> items;
    private LayoutInflater inflater;
    /**
     * This flag is static, so a mode set through one adapter also applies to rows bound by any
     * other ExplorerAdapter.
     */
    private static boolean selectionMode = false;


    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The activity must be a MainActivity, or the cast throws ClassCastException. The same list
     * object is passed to ArrayAdapter and kept here, so both read the same items.
     */
    public ExplorerAdapter(Activity activity, List<FileItem> items) {
        super(activity, R.layout.explorer_item, items);
        this.activity = (MainActivity)activity;
        this.items = items;
        this.inflater = this.activity.getLayoutInflater();
    }


    /**
     * Gets the count of items in this adapter
     */
    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * Gets the item at the provided index
     */
    public FileItem getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }


    /**
     * Rows are recycled through an ItemHolder stored in the view tag. The checkbox listener is
     * attached only once, when the row is inflated. It finds its FileItem through the checkbox
     * tag, which is reset to the current item on every bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FileItem item = items.get(position);

        ItemHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explorer_item, parent, false);
            holder = new ItemHolder();
            holder.name = (TextView)convertView.findViewById(R.id.explorer_resName);
            holder.meta = (TextView)convertView.findViewById(R.id.explorer_resMeta);
            holder.icon = (ImageView)convertView.findViewById(R.id.explorer_resIcon);
            holder.date = (TextView)convertView.findViewById(R.id.explorer_resMetaDate);
            holder.popup = (ImageView)convertView.findViewById(R.id.explorer_popup);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.explorer_select_item);

            final ItemHolder captured = holder;
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((FileItem) captured.checkBox.getTag()).setSelected(buttonView.isChecked());
                    activity.updateSelectionTitle();
                }
            });

            convertView.setTag(holder);
            holder.checkBox.setTag(items.get(position));
        }
        else {
            holder = (ItemHolder)convertView.getTag();
            // The tag must be set before setChecked() below. setChecked() fires the listener,
            // which would otherwise write this row's checked state onto the item the recycled view
            // showed before.
            holder.checkBox.setTag(items.get(position));
        }

        holder.name.setText(item.getName());
        holder.bindItem(item);

        String sizeDesc = FileOperations.getSizeSummary(item, activity);
        holder.meta.setText(sizeDesc);

        String dateText = FileOperations.getDateText(item, activity);
        holder.date.setText(dateText);
        // This can fire the change listener, which writes the same value back to the item and
        // refreshes the selection title.
        holder.checkBox.setChecked(item.isSelected());

        // A new click listener is set on each bind so that the menu acts on this row's item, not
        // one from an earlier binding of the recycled view.
        holder.popup.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View anchor) {
                // Create wrapper context based on user defined theme
                ContextThemeWrapper wrapper = new ContextThemeWrapper(activity.getApplicationContext(), AppSettings.getInstance().getDialogTheme());

                // Create the PopupMenu
                PopupMenu popup = new PopupMenu(wrapper, anchor);

                // Inflate the menu resource
                popup.getMenuInflater().inflate(R.menu.context_menu, popup.getMenu());
                // Menu entries are pruned for this item's file before the menu is shown.
                MenuItemFilter.removeUnavailableItems(popup.getMenu(), item.getFile());

                // The popup always acts on just the tapped item, even while other items are
                // selected.
                List<FileItem> selection = new ArrayList<FileItem>();
                selection.add(item);
                PopupMenuHandler popupMenuHandler = new PopupMenuHandler(activity);
                popupMenuHandler.setSelection(selection);
                popup.setOnMenuItemClickListener(popupMenuHandler);
                popup.show();
            }
        });

        // Runs on every bind, so recycled rows take on the current mode.
        holder.setCheckVisible(selectionMode);
        return convertView;
    }


    private List<FileItem> getItems() {
        return items;
    }


    /**
     * Returns a new list of the selected items, in adapter order. The list is empty if none are
     * selected.
     */
    public List<FileItem> getSelectedItems() {
        List<FileItem> out = new ArrayList<FileItem>();
        for (FileItem item : getItems()) {
            if (item.isSelected()) out.add(item);
        }
        return out;
    }


    public int countSelected() {
        int total = 0;
        for (FileItem item : getItems()) {
            if (item.isSelected()) total++;
        }
        return total;
    }


    /**
     * Flips one item's selection, refreshes the title, then rebinds the rows so the checkbox
     * matches.
     */
    public void toggleItem(int position) {
        FileItem item = getItems().get(position);
        item.setSelected(!item.isSelected());
        activity.updateSelectionTitle();
        notifyDataSetChanged();
    }


    public void setAllSelected(boolean selected) {
        for (FileItem item : getItems()) {
            item.setSelected(selected);
        }
        activity.updateSelectionTitle();
        notifyDataSetChanged();
    }


    /**
     * Leaving selection mode clears every item's selection. Entering it keeps existing selections.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        if (!mode) setAllSelected(mode);
        notifyDataSetChanged();
    }


    public boolean isSelectionMode() {
        return selectionMode;
    }


    private class ItemHolder {
        private TextView name;
        private ImageView icon;
        private TextView meta;
        private TextView date;
        private CheckBox checkBox;
        private ImageView popup;


        /**
         * The type icon is set first. For pictures, Glide then replaces it with a thumbnail of the
         * file at iconSize, centre-cropped.
         */
        private void bindItem(FileItem item) {
            icon.setImageDrawable(FileOperations.getFileIcon(activity, item.getFile()));
            // Load a thumbnail over the default icon where the file type allows it
            if (FileUtils.getFileType(item.getFile()) == AppEnums.MediaType.PICTURE) {
                com.bumptech.glide.Glide.with(activity).load(item.getFile())
                        .override(Constants.Dimensions.iconSize, Constants.Dimensions.iconSize)
                        .centerCrop().into(icon);
            }
        }

        /**
         * The checkbox and popup button are never visible together. INVISIBLE keeps the hidden
         * view's space, so the row layout does not shift between modes.
         */
        private void setCheckVisible(boolean visible) {
            if (visible){
                checkBox.setVisibility(View.VISIBLE);
                popup.setVisibility(View.INVISIBLE);
            }
            else {
                checkBox.setVisibility(View.INVISIBLE);
                popup.setVisibility(View.VISIBLE);
            }
        }

    }
}
