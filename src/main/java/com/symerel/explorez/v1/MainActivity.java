/*
 * Shows a grid of the files in one directory and lets the user open, pick, select, paste and
 * create items there. onCreate reads the launching intent to choose the start directory, picker
 * mode and any pending transfer, and restoreDirectory may then override that choice before the
 * first listing. listDirectory records the directory in the AppPrefs history and starts a
 * ListContentsTask. onListingLoaded later installs the result, refills the item list shared with
 * the adapter and restores the scroll position. currentDir is the state most handlers read, and a
 * long click puts the grid into a selection mode served by an action mode and a bottom toolbar.
 */
package com.symerel.explorez.v1;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.symerel.explorez.v1.adapter.ExplorerAdapter;
import com.symerel.explorez.v1.archive.FileActions;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.archive.Permissions;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.c.MenuItemFilter;
import com.symerel.explorez.v1.c.SelectionActionCallback;
import com.symerel.explorez.v1.model.FileItem;
import com.symerel.explorez.v1.model.Selection;
import com.symerel.explorez.v1.model.StorageDevice;
import com.symerel.explorez.v1.model.StorageRegistry;
import com.symerel.explorez.v1.model.TransferState;
import com.symerel.explorez.v1.settings.AppPrefs;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.task.ListContentsTask;
import com.symerel.explorez.v1.task.PasteTask;
import com.symerel.explorez.v1.view.ActionsDialog;
import com.symerel.explorez.v1.view.BaseActivity;
import com.symerel.explorez.v1.view.SortOptionsDialog;
import com.symerel.explorez.v1.view.dialog.SnackbarHelper;
import com.symerel.explorez.v1.view.gesture.SwipeListener;
import com.symerel.explorez.v1.view.menu.ToolbarMenuHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MainActivity extends BaseActivity
{

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Read from settings at the end of onCreate. In onListingLoaded it decides whether the scroll
     * position comes from selectedFile and navStack or from scrollPosition.
     */
    private boolean showHiddenFiles;
    private GridView fileGrid;

    /**
     * Directory shown or about to be shown. It is written by setCurrentDirectory,
     * restoreDirectory, openFile and onListingLoaded, and read by the FAB, paste, new-folder,
     * up-navigation and save-state code.
     */
    private File currentDir;

    /**
     * Child to scroll to after a listing, set by listDirectoryScrollingTo. navigateUp passes the
     * directory it is leaving so that the parent listing lands on it.
     */
    private File selectedFile;

    /**
     * setupFileGrid hands this same list instance to ExplorerAdapter, so onListingLoaded refills
     * it in place. Assigning a new list afterwards would leave the adapter showing the old one.
     */
    private List<FileItem> fileItems;

    private ExplorerAdapter fileAdapter;

    /**
     * First visible grid position, saved before the FAB action or a long click. onListingLoaded
     * and refreshListing scroll back to it.
     */
    private int scrollPosition = 0;

    /**
     * True when the activity is launched with the picker extra or with ACTION_GET_CONTENT. It
     * swaps the options menu, disables long-click selection and makes opening a file return that
     * file to the caller.
     */
    private boolean pickerMode = false;

    // Action mode for file selection
    private android.support.v7.view.ActionMode actionMode = null;

    // General Sub-Action Bottom Toolbar
    private Toolbar bottomToolbar;

    private SwipeRefreshLayout swipeRefresh;

    private AutoCompleteTextView addressBar;

    /**
     * Set only by a shortcut that targets a file. openFile then finishes the activity one second
     * after handing the file off.
     */
    private boolean singleFileOpen = false; // Variable to track whether we need to close

    /**
     * A grid position is pushed on each item click made outside selection mode. Positions are
     * popped in onListingLoaded, and only on the branch that has a selectedFile.
     */
    private Stack<Integer> navStack = new Stack<>();

    private boolean selectAll = false;

    /**
     * Null until onCreateOptionsMenu runs. refreshContent dereferences it, so refreshContent must
     * not be called earlier.
     */
    private Menu optionsMenu = null;

    /**
     * Checked once in onCreate, and used only to decide whether a pending move shows
     * ActionsDialog.
     */
    private boolean permissionsGranted = false;

    /**
     * Starts as a fresh state and is replaced only when a send intent carries the session extra.
     * restoreDirectory and onCreate both consult isMoving().
     */
    private TransferState transferState = new TransferState();

    /**
     * Top of the current storage area. setCurrentDirectory replaces the default "/" with
     * StorageRegistry.fileForPath, and navigateUp finishes instead of climbing above it.
     */
    private File rootDir = new File("/");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String action = intent.getAction();

        final Bundle extras = intent.getExtras();
        singleFileOpen = false;
        permissionsGranted = Permissions.hasStoragePermission(this);

        pickerMode = getIntent().getBooleanExtra("com.symerel.explorez.v1.extra.IS_PICKER", false);

        // A GET_CONTENT request forces picker mode and starts at the primary storage root,
        // whatever the picker extra says.
        if (Intent.ACTION_GET_CONTENT.equals(action))
        {
            pickerMode = true;
            setCurrentDirectory(StorageRegistry.getPrimary().getRoot());
        }

        if (pickerMode)
        {
            // Stored so that returnPickedFile can put the chosen file's URI into this same intent
            // as the result.
            App.setLaunchIntent(getIntent());
        }


        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && extras != null
                && extras.containsKey(Constants.ExtraKeys.extraShredderSession))
        {
            // This replaces the default TransferState, and getPath is called straight away; a
            // send without the extra keeps the default state.
            transferState = (TransferState) extras.getSerializable(Constants.ExtraKeys.extraShredderSession);
            navigateToPath(transferState.getPath());
        }


        // On Shortcut Pin
        if (Constants.Actions.actionOpenShortcut.equals(action) && extras != null)
        {
            String path = extras.getString(Constants.ExtraKeys.extraFileEntryShortcut);

            File file = new File(path);
            if (file.isFile())
            {
                singleFileOpen = true;
                // If the app is not running yet, open the file after a short delay
                int delay = App.getCurrentActivity() == null ? 1000 : 0;
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        openFile(file);
                    }
                }, delay);
            }

            // Called for files as well as folders. A shortcut to /x/a.txt makes /x the current
            // directory, while the posted Runnable opens the file itself.
            setCurrentDirectory(file);
        }


        if (Constants.Actions.actionBrowseDevice.equals(action) && extras != null)
        {
            // The device extra is a path. A null or empty one leaves currentDir unchanged.
            navigateToPath(extras.getString(Constants.ExtraKeys.extraSelectedDevice));
        }

        
        // The layout must be set before the findViewById calls that follow.
        setContentView(R.layout.content_main);

        updateNavigationTitles();


        /*
         * Button to paste into or create a folder in the current directory
		 */
        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Saved so that the listing reloaded after a paste or a new folder can scroll back
                // here.
                MainActivity.this.scrollPosition = MainActivity.this.fileGrid.getFirstVisiblePosition();
                // This is the same test updateFabIcon uses, so the button does what its icon
                // shows: paste when canPasteInto allows it, otherwise create a folder.
                if (FileOperations.canPasteInto(currentDir))
                {
                    showPasteDialog();
                }
                else
                {
                    showNewFolderDialog();
                }
            }
        });

        updateFabIcon();

        // Runs after the intent handling above and may replace its choice. A moving transfer's
        // path wins, then a valid FOLDER extra, then saved state. The home directory is used only
        // when none of these applies and currentDir is still null or missing.
        restoreDirectory(savedInstanceState);

        // Created before the grid is set up, because the adapter keeps this exact list.
        this.fileItems = new ArrayList<>();

        // Setup the file grid, which will list files and folders
        this.setupFileGrid();

        this.setupAddressBar();

        // Pull-to-refresh feature
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_file_grid);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            /**
             * Initiate a refresh, reloading files
             * under the current directory.
             */
            @Override
            public void onRefresh()
            {
                // During selection the refresh is refused and the spinner is stopped at once,
                // since no listing would follow to stop it.
                if (fileAdapter.isSelectionMode())
                {
                    swipeRefresh.setRefreshing(false);
                }
                else
                {
                    refreshListing();
                    FileActions.notifyMediaChange(MainActivity.this, currentDir, false);
                }
            }
        });

        // Starts the first listing asynchronously. The grid stays empty until onListingLoaded
        // runs.
        listDirectory(this.currentDir);

        // A move carried over from the send intent is offered for completion only when storage
        // permission was already granted.
        if (permissionsGranted && transferState != null && transferState.isMoving())
        {

            new ActionsDialog(this, transferState).show();
        }

        this.showHiddenFiles = getSettings().isShowHiddenFiles();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the path string is saved. restoreDirectory rebuilds the File from it under the same
        // key.
        outState.putSerializable("current-dir", this.currentDir.getAbsolutePath());
    }

    @Override
    protected void refreshContent()
    {
        // Make sure fab icon is up-to-date
        this.updateFabIcon();

        // Keeps the parent-navigation action hidden while the back key already navigates up.
        optionsMenu.findItem(R.id.menu_nav_parent).setVisible(!this.getSettings().isUpNavigationOnBack());

        // Update file listing
        this.refreshListing();
    }

    private void updateFabIcon()
    {
        // onPrepareOptionsMenu can call this before onCreate has found the button.
        if (fab == null)
        {
            return;
        }

        if (FileOperations.canPasteInto(currentDir))
        {
            fab.setImageDrawable(getResources().getDrawable(R.mipmap.ic_action_paste));
        }
        else
        {
            fab.setImageDrawable(getResources().getDrawable(R.mipmap.ic_action_add_dir));
        }

        SnackbarHelper.setFloatingButton(fab);
    }

    private boolean setupBottomToolbar(File file)
    {
        // The toolbar is looked up on first use. Later calls clear its items first, so inflating
        // the menu does not append a second copy.
        if (bottomToolbar == null)
        {
            bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
        }
        else
        {
            bottomToolbar.getMenu().clear();
        }

        bottomToolbar.setOnMenuItemClickListener(new ToolbarMenuHandler(this));

        // Inflate the sub-action menu
        bottomToolbar.inflateMenu(R.menu.subaction_menu);

        Menu menu = bottomToolbar.getMenu();
        // MenuItemFilter drops the actions that do not apply to the long-pressed file. The only
        // caller ignores the returned flag.
        return MenuItemFilter.removeUnavailableItems(menu, file);
    }

    private void setupAddressBar()
    {
        this.addressBar = (AutoCompleteTextView) findViewById(R.id.address_bar);
        this.addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // Only the Go action navigates. Returning false leaves the event to the default
                // handling.
                if (EditorInfo.IME_ACTION_GO == actionId)
                {
                    FileOperations.navigateTo(view.getText(), MainActivity.this);
                }

                return false;
            }
        });

        this.addressBar.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Losing focus, as when a grid item is clicked, hides the soft keyboard.
                if (!hasFocus)
                {
                    FileOperations.hideKeyboard(view);
                }
            }
        });
    }

    /**
     * This methods called only once
     */
    private void setupFileGrid()
    {

        this.fileGrid = (GridView) findViewById(R.id.gridview_files);

        fileAdapter = new ExplorerAdapter(this, fileItems);
        fileGrid.setAdapter(fileAdapter);

        // Enable search text filter
        fileGrid.setTextFilterEnabled(true);

        // Open or select items on click
        fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id)
            {
                // In selection mode a tap toggles the item instead of opening it. Otherwise the
                // current scroll position is pushed onto navStack before openItem, so that coming
                // back can restore it.
                if (fileAdapter.isSelectionMode())
                {
                    fileAdapter.toggleItem(position);
                }
                else
                {
                    addressBar.clearFocus();
                    // Store the current first visible position
                    navStack.push(fileGrid.getFirstVisiblePosition());

                    FileItem item = (FileItem) fileGrid.getAdapter().getItem(position);
                    openItem(item.getFile());
                }
            }

        });

        // Add Touch Listener for File Grid Swipes
        fileGrid.setOnTouchListener(new SwipeListener(this) {
            @Override
            public boolean onSwipeRight() {
                // In selection mode a swipe is ignored and the touch is not consumed. Otherwise a
                // right swipe goes back and a left swipe goes forward in the AppPrefs history, and
                // the swipe is consumed even when there is no entry.
                if (fileAdapter.isSelectionMode())
                    return false;

                Object path = AppPrefs.getInstance().previous();
                if (path != null)
                    openPath(path.toString());

                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                if (fileAdapter.isSelectionMode())
                    return false;

                Object path = AppPrefs.getInstance().next();
                if (path != null)
                    openPath(path.toString());
                return true;
            }
        });

        this.fileGrid.setOnItemLongClickListener(this.createLongClickListener());

        // Setup context menu for items
        this.registerForContextMenu(fileGrid);
    }

    /**
     * Standard Navigation Operation
     */
    private void navigateToPath(String path)
    {
        // Null or empty paths are ignored, leaving currentDir unchanged.
        if (FileOperations.isNullOrEmpty(path))
            return;
        setCurrentDirectory(new File(path));
    }

    private void setCurrentDirectory(File dir)
    {
        if (dir == null) {
            return;
        }

        // rootDir follows the path even when dir is a file, so up-navigation stops at the storage
        // area that contains it.
        this.rootDir = StorageRegistry.fileForPath(dir.getAbsolutePath());

        // For a file, its parent becomes current: /x/a.txt gives /x.
        if (dir.isDirectory()) {
          this.currentDir = dir;
        } else {
          this.currentDir = dir.getParentFile();
        }
    }

    /**
     * Creates the item long click listener.
     */
    private AdapterView.OnItemLongClickListener createLongClickListener()
    {
        return new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View itemView, int position, long id)
            {
                // With long click disabled in settings, the event is still consumed and nothing
                // happens. In picker mode or on a locked file the listener returns false instead,
                // so the long click is not consumed.
                if (getSettings().isLongClickEnabled())
                {
                    if (!fileGrid.isLongClickable())
                    {
                        return true;
                    }

                    if (pickerMode)
                    {
                        return false;
                    }

                    FileItem item = fileAdapter.getItemAt(position);

                    if (FileUtils.isLocked(item.getFile()))
                    {
                        return false;
                    }

                    // The item is flagged selected before the callback is built from
                    // fileAdapter.getSelectedItems() and before selection mode is switched on.
                    itemView.setSelected(true);
                    item.setSelected(true);

                    // Store the current first visible position
                    scrollPosition = fileGrid.getFirstVisiblePosition();

                    actionMode = MainActivity.this.startSupportActionMode(new SelectionActionCallback(MainActivity.this, fileAdapter.getSelectedItems())
                    {
                        @Override
                        public void onDestroyActionMode(android.support.v7.view.ActionMode mode)
                        {
                            // Undoes every change made on entry: restores the action bar, hides
                            // the bottom toolbar, shows the FAB, leaves selection mode and clears
                            // actionMode. Once it is cleared, getActionMode returns null and
                            // finishActionMode does nothing.
                            itemView.setSelected(false);
                            android.support.v7.app.ActionBar actionBar = MainActivity.this.getSupportActionBar();
                            if (actionBar != null)
                            {
                                actionBar.show();
                            }
                            MainActivity.this.bottomToolbar.setVisibility(View.GONE);
                            MainActivity.this.fab.setVisibility(View.VISIBLE);
                            MainActivity.this.fileAdapter.setSelectionMode(false);
                            MainActivity.this.actionMode = null;
                        }
                    });

                    itemView.setSelected(true);

                    android.support.v7.app.ActionBar actionBar = MainActivity.this.getSupportActionBar();
                    if (actionBar != null)
                    {
                        actionBar.hide();
                    }
                    // The bottom toolbar's actions are filtered for the item that started the
                    // selection.
                    setupBottomToolbar(item.getFile());
                    bottomToolbar.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.INVISIBLE);
                    fileAdapter.setSelectionMode(true);
                }

                return true;
            }

        };
    }

    /**
     * Used to change the title in selection mode.
     */
    public void updateSelectionTitle()
    {
        if (this.getActionMode() != null)
        {
            // The title is formatted with the selected count and the total count of items, for
            // example 3 and 40.
            this.getActionMode().setTitle(getString(R.string.IDS_0299, this.fileAdapter.countSelected(), this.fileAdapter.getCount()));
        }
    }

    public android.support.v7.view.ActionMode getActionMode()
    {
        return this.actionMode;
    }

    /**
     * Finish the action mode.
     */
    public void finishActionMode()
    {
        if (this.actionMode != null)
        {
            // Finishing runs onDestroyActionMode in the long-click callback, which resets the
            // toolbar and the selection state.
            this.actionMode.finish();
        }
    }

    /**
     * Sets the current directory from the transfer state, the intent extra or the saved state.
     */
    private void restoreDirectory(Bundle savedInstanceState)
    {
        // A pending move always decides the directory, ignoring the FOLDER extra and saved state.
        if (transferState != null && transferState.isMoving())
        {
            this.currentDir = new File(transferState.getPath());
            return;
        }

        String path = getIntent().getStringExtra("com.symerel.explorez.v1.extra.FOLDER");
        // A FOLDER extra that is not an existing directory changes nothing. Because of the
        // else-if, the saved state is then not consulted either.
        if (path != null)
        {
            File file = new File(path);

            if (file.exists() && file.isDirectory())
            {
                this.currentDir = file;
                // Removed once applied, so a recreated activity, which gets the same intent, falls
                // back to the saved directory.
                getIntent().removeExtra("com.symerel.explorez.v1.extra.FOLDER");
            }

        }
        else if (savedInstanceState != null && savedInstanceState.getSerializable("current-dir") != null)
        {
            Serializable serializable = savedInstanceState.getSerializable("current-dir");

            this.currentDir = serializable == null ? new File(File.pathSeparator) : new File(serializable.toString());
        }
        else
        {
            // Home is used only when nothing earlier set an existing currentDir.
            if (this.currentDir == null || !this.currentDir.exists())
            {
                this.currentDir = getSettings().getHomeDir();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // An open drawer is closed first. Only with the drawer closed does back navigate up or
        // finish, depending on settings.
        if (super.isDrawerOpen())
        {
            super.onBackPressed();
            return;
        }
        if (this.getSettings().isUpNavigationOnBack())
        {
            // up Navigation
            this.navigateUp();
        }

        else
        {
            this.finish();
        }
    }

    void openItem(final File file)
    {
        // Locked entries show an explanatory dialog with only an OK button and are neither listed
        // nor opened.
        if (FileUtils.isLocked(file))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AppSettings.getInstance().getDialogTheme());

            alertDialogBuilder.setIcon(R.mipmap.ic_icon_alert);
            alertDialogBuilder.setTitle(this.getString(R.string.IDS_0080));
            alertDialogBuilder.setMessage(this.getString(R.string.IDS_0081, file.getName()));

            // positive button
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });


            alertDialogBuilder.show();
            return;
        }


        if (file.isDirectory())
        {
            this.listDirectory(file);
        }
        else
        {
            openFile(file);
        }
    }

    private void openFile(File file)
    {
        // Checked again here because the shortcut Runnable in onCreate calls openFile directly,
        // bypassing openItem.
        if (FileUtils.isLocked(file))
        {
            return;
        }

        if (file.isDirectory())
        {
            return;
        }

        // Keeps currentDir a directory when the activity was started on a file.
        if (this.currentDir == null || this.currentDir.isFile())
        {
            this.currentDir = file.getParentFile();
        }

        if (pickerMode)
        {
            returnPickedFile(file);
        }
        else
        {
            FileActions.openFile(file, false);

            // Close app if launched as intent
            if (singleFileOpen)
            {
                // On a shortcut launch the activity finishes one second after the file is handed
                // to FileActions, so no browser screen stays open.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        finish();
                    }

                }, 1000);
            }

        }
    }

    private void returnPickedFile(File file)
    {
        // This reuses the intent stored by App.setLaunchIntent, which onCreate sets in picker
        // mode. The file URI goes into its data field.
        Intent intent = App.getLaunchIntent();
        intent.setData(Uri.fromFile(file));
        // The result has to be set before finish() for the caller to receive it.
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Lists the directory at the given path.
     */
    public void openPath(String path)
    {
        // Entry point for history navigation. The path goes through listDirectory and so gets the
        // same lock handling and history recording.
        this.listDirectory(new File(path));
    }

    public void listDirectory(File dir)
    {
        if (dir == null) {
          Log.d(TAG, "listContents(dir = null)");
          return;
        }

        listDirectoryScrollingTo(dir, null);
    }

    public void listDirectoryScrollingTo(File dir, File selectedFile)
    {
        if (dir == null) {
          Log.d(TAG, " > listContents(dir = null, File)");
          return;
        }

        // Climbs to the nearest ancestor that is not locked, so /a/b/c with c locked lists /a/b.
        // If every ancestor up to the root is locked, nothing is listed.
        while (FileUtils.isLocked(dir)) {
            dir = dir.getParentFile();

            if (dir == null) {
                return;
            }
        }

        // A null target clears any target left over from an earlier listing.
        if (selectedFile != null) {
            this.selectedFile = new File(selectedFile.getAbsolutePath());
        }
        else {
            this.selectedFile = null;
        }

        // Recorded in history before the listing starts, whether or not the listing later
        // succeeds.
        AppPrefs.getInstance().add(dir);

        // Runs on the shared thread pool, so this method returns at once. The shared item list is
        // refilled only in onListingLoaded.
        new ListContentsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dir);

        // Dynamically set activity title
        StorageDevice deviceInfo = StorageRegistry.findByPath(dir.getAbsolutePath());
        // The title prefers the device type description and falls back to the folder name when
        // that description is null or empty.
        String descr = StorageDevice.describeType(deviceInfo);

        if (FileOperations.isNullOrEmpty(descr))
        {
            this.setTitle(dir.getName());

        }
        else
        {
            this.setTitle(StorageDevice.describeType(deviceInfo));
        }

    }

    private void navigateUp()
    {
        // The history entry is removed before the decision below, even when the activity then
        // finishes.
        AppPrefs.getInstance().pop();

        // Finishes at the filesystem root or at rootDir. Otherwise, with currentDir at /x/Music,
        // the parent /x is listed with Music as the target to scroll to.
        if (FileUtils.isRoot(this.currentDir) ||  this.rootDir.equals(currentDir))
        {
            this.finish();
        }
        else
        {
            this.listDirectoryScrollingTo(this.currentDir.getParentFile(), this.currentDir);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;

        MenuInflater inflater = getMenuInflater();
        // Picker mode uses a separate menu, which onPrepareOptionsMenu leaves untouched.
        if (this.pickerMode) {
            inflater.inflate(R.menu.attachment_options_menu, menu);
        }
        else {
            inflater.inflate(R.menu.options_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (!pickerMode)
        {
            menu.findItem(R.id.menu_nav_parent).setVisible(!this.getSettings().isUpNavigationOnBack());

            this.updateFabIcon();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action buttons

        switch (item.getItemId())
        {
            case R.id.menu_paste:
                this.showPasteDialog();
                return true;

            case R.id.menu_nav_parent:
                // up Navigation
                this.navigateUp();
                return true;

            case R.id.menu_settings_view:
                new SortOptionsDialog(this).show();

                return true;

            case R.id.menu_new_folder:
                this.showNewFolderDialog();

                return true;

            case R.id.menu_nav_forward:
                Object forwardObj = AppPrefs.getInstance().next();

                if (forwardObj != null) {
                    openPath(forwardObj.toString());
                }

                return true;

            case R.id.menu_nav_backward:
                Object prevObj = AppPrefs.getInstance().previous();

                if (prevObj != null) {
                    openPath(prevObj.toString());
                }

                return true;

            case R.id.menu_refresh:
                this.refreshListing();

                FileActions.notifyMediaChange(this, currentDir, true);

                return true;

            case R.id.menu_cancel:
                this.setResult(RESULT_CANCELED);
                // Finish this activity
                this.finish();

                return true;

            case android.R.id.home:
                // This is called when the Home (Up) button is pressed in the Action Bar.
                this.navigateUp();
                return true;

            // Unhandled items are passed to the superclass but are still reported as consumed.
            default:
                super.onOptionsItemSelected(item);
                return true;
        }
    }

    private void showPasteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AppSettings.getInstance().getDialogTheme());
        builder.setTitle(getString(R.string.IDS_0043));
        // The message lists the clipboard names as they are now. The paste reads the clipboard
        // again when OK is pressed.
        builder.setMessage(getString(R.string.IDS_0091, FileUtils.joinFileNames(FileOperations.getClipboard())));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // PasteTask gets the current directory and the mode in force at confirmation, and
                // runs on the shared thread pool.
                new PasteTask(MainActivity.this, currentDir, FileOperations.getMode())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FileOperations.getClipboard());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showNewFolderDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AppSettings.getInstance().getDialogTheme());
        builder.setTitle(this.getString(R.string.IDS_0110));
        final EditText input = new EditText(this);
        input.setSingleLine();
        input.setHint(this.getString(R.string.IDS_0111));
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The listing reloads only when createSubDir reports success. On failure the
                // dialog just closes.
                if (FileUtils.createSubDir(currentDir.getAbsolutePath(), input.getText()))
                {
                    listDirectory(currentDir);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean updateNavigationTitles()
    {
        super.updateNavigationTitles();

        // Appends four link entries to the drawer menu, with ids from Constants.RequestCodes and
        // orders 102 to 105. onNavigationItemSelected matches on those ids.
        this.menu.add(R.id.nav_group_links, Constants.RequestCodes.gallery, 102, R.string.IDS_0231)
                .setIcon(R.mipmap.ic_action_gallery);
        
        this.menu.add(R.id.nav_group_links, Constants.RequestCodes.home, 103, R.string.IDS_0232)
                .setIcon(R.mipmap.ic_action_home);

        this.menu.add(R.id.nav_group_links, Constants.RequestCodes.downloads, 104, R.string.IDS_0233)
				.setIcon(R.mipmap.ic_action_download);

		this.menu.add(R.id.nav_group_links, Constants.RequestCodes.whatsApp, 105, R.string.IDS_0234)
                .setIcon(R.mipmap.ic_action_whatsapp);

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        File file = null;

        // Both storage entries also call setCurrentDirectory, which moves rootDir to the new
        // storage area. The link entries only list a folder and keep the old rootDir.
        if (id == R.id.nav_istorage)
        {
            file = StorageUtils.getExternalStorage();
            this.setCurrentDirectory(file);
            this.listDirectory(file);

        }
        else if (id == R.id.nav_sdcard) 
        {
            file = StorageUtils.getOtherStorage();
            this.setCurrentDirectory(file);
            this.listDirectory(file);
        }
        else if (id == Constants.RequestCodes.home)
        {
            this.finish();
        }
        else if (id == Constants.RequestCodes.gallery) 
        {
            this.listDirectory(StorageUtils.getDcimDir());
        }
        else if (id == Constants.RequestCodes.downloads) 
        {
            this.listDirectory(StorageUtils.getDownloadsDir());
        }
		else if (id == Constants.RequestCodes.whatsApp) 
        {
            this.listDirectory(StorageUtils.getWhatsAppMediaDir());
        }

        // Every choice, handled or not, is still passed to the superclass.
        return super.onNavigationItemSelected(item);
    }

    /**
     * Installs a finished listing. dir becomes currentDir even if it differs from the directory
     * requested. The address bar shows its path with a trailing separator, so /x becomes /x/.
     */
    public synchronized void onListingLoaded(File dir, Selection selection)
    {

        this.currentDir = dir;
        List<FileItem> fileItems = selection.getItems();
        selectAll = selection.isSelectAll();

        TextView emptyTextView = (TextView) findViewById(android.R.id.empty);
        if (emptyTextView != null)
        {
            emptyTextView.setText(R.string.IDS_0028);
        }

        this.addressBar.setText("");
        this.addressBar.append(this.currentDir.getPath() + File.separator);

        // Refilled in place so the adapter, which holds this list, sees the new items.
        this.fileItems.clear();
        this.fileItems.addAll(fileItems);

        fileAdapter.notifyDataSetChanged();

        // When there is a target file, a saved navStack position wins. Only with an empty stack is
        // the target looked up by path, and an index below zero leaves the scroll unchanged.
        // Without a target, the saved scrollPosition is restored.
        if (this.selectedFile != null && this.showHiddenFiles)
        {
            int index;
            if (navStack.size() <= 0)
            {
                index = FileItem.indexOfItem(this.fileItems, new FileItem(this.selectedFile.getAbsolutePath()));
            }
            else
            {
                index = navStack.pop();
            }

            if (index >= 0)
            {
                fileGrid.setSelection(index);
            }
        }
        else
        {
            if (this.scrollPosition >= 0)
            {
                fileGrid.setSelection(this.scrollPosition);
            }
        }
    }

    public void refreshListing()
    {
        this.listDirectory(this.currentDir);
        // The scroll is issued right after the listing starts, so it applies to the items still
        // shown.
        fileGrid.smoothScrollToPosition(scrollPosition);
        // Stops the pull-to-refresh indicator whether the refresh came from a swipe or from the
        // menu.
        if (swipeRefresh != null)
        {
            swipeRefresh.setRefreshing(false);
        }
    }

    public File getCurrentDir() { return currentDir; }

    /**
     * Returns only the selected items.
     */
    public List<FileItem> getSelectedItems()
    {
        return this.fileAdapter.getSelectedItems();
    }

    public ExplorerAdapter getFileAdapter()
    {
        return this.fileAdapter;
    }
}
