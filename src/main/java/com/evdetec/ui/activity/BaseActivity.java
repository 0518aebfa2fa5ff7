/*
 * Shared base for the app's screens. It subscribes the activity to the default EventBus between
 * onStart and onStop, keeps one dialog slot for progress and alert dialogs, and runs the
 * contextual action mode used to multi-select list items. Action-item clicks go to the fragment in
 * R.id.fragment_container when one is there, and otherwise to the activity's own overridable hook.
 * Adapter select and deselect callbacks keep a running count that becomes the action mode title,
 * and destroying the mode resets both the count and mActionMode. Event handlers react to playlist
 * selection, upload completion, API errors and sign-out, and each one removes the sticky event it
 * received.
 */
package com.evdetec.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Membership;
import com.evdetec.api.datatype.Playlist;
import com.evdetec.api.datatype.User;
import com.evdetec.api.event.AddClipToPlaylistEvent;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.PostUploadComplete;
import com.evdetec.api.event.SignOutUserEvent;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.BaseAdapter;
import com.evdetec.ui.event.PlaylistSelectedEvent;
import com.evdetec.ui.fragment.BaseFragment;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;
import com.evdetec.util.helper.PicassoHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener,
        BaseAdapter.OnMultiChoiceModeListener,
        ActionMode.Callback {

    private static final String TAG = BaseActivity.class.getSimpleName();

    public static final int ITEMS_PER_PAGE = 20;

    /**
     * Single slot shared by the progress dialog and the alert dialog. Each show call overwrites
     * it, so dismissProgressDialog only dismisses the dialog created most recently.
     */
    protected Dialog mDialog;
    /**
     * Non-null exactly while a contextual action mode is active. isInActionMode and
     * updateActionMode test it, and onDestroyActionMode clears it.
     */
    protected ActionMode mActionMode;
    /**
     * Changed only through setIsDrawerOpen and setIsDrawerClosed; onCreate starts it at false.
     */
    private boolean mIsDrawerOpen;

    /**
     * Number of items selected in the current mode, shown as its title. It is not clamped, so it
     * stays right only if the adapter sends one deselect per earlier select. onDestroyActionMode
     * resets it to 0.
     */
    private int mActionModeItemsSelectedCounter = 0;
    /**
     * Child view passed to startActionModeForChild; it stays null until
     * setActionModeStartRecyclerView is called.
     */
    private RecyclerView mActionModeRecyclerView = null;
    /**
     * Menu inflated when the mode is created. It defaults to the delete menu and must be changed
     * with setActionModeResId before the mode starts.
     */
    private int mActionModeMenuResId = R.menu.action_mode_delete;

    /**
     * Subclasses return false to stay off the bus. onStart and onStop both check this, so it must
     * return the same value for the activity's whole life or registration and unregistration will
     * not pair up.
     */
    public boolean usesEventBus() { return true; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);

        mIsDrawerOpen = false;

        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();

        if (usesEventBus()) {
            // registerSticky delivers the latest sticky event of each subscribed type at once, so
            // results posted while this screen was stopped still reach the onEventMainThread
            // handlers below. Each handler removes its event so the event is not delivered again.
            EventBus.getDefault().registerSticky(this);
        }

        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    protected void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        if (usesEventBus()) {
            // Mirrors onStart, so events are handled only between onStart and onStop.
            EventBus.getDefault().unregister(this);
        }
        LogUtils.d(TAG, "<<< onStop");
        super.onStop();
    }

    /**
     * This creates a progress dialog.
     */
    public void showProgressDialog() {
        LogUtils.d(TAG, "showProgressDialog >>>");
        mDialog = UiUtils.createProgressDialog(this);
        LogUtils.d(TAG, "<<< showProgressDialog");
    }

    /**
     * This dismisses/removes the progress dialog.
     */
    protected void dismissProgressDialog() {
        LogUtils.d(TAG, "dismissProgressDialog >>>");
        UiUtils.dismissDialog(mDialog);
        LogUtils.d(TAG, "<<< dismissProgressDialog");
    }

    /**
     * This shows a toast.
     *
     * @param textToDisplay The text to show.
     */
    public void showToast(final String textToDisplay) {
        LogUtils.d(TAG, "showToast >>>");
        Toast.makeText(this, textToDisplay, Toast.LENGTH_LONG).show();
        LogUtils.d(TAG, "<<< showToast");
    }

    /**
     * This returns a valid support ActionBar.
     *
     * @return a valid ActionBar.
     */
    @NonNull
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * This returns the current User.
     *
     * @return the User held by the application.
     */
    public User getUser_2() {
        return EvdetecApp.getUser_2();
    }

    /**
     * This is called directly after the action mode is triggered.
     * </p>
     * This inflates the menu layout.
     *
     * @param actionMode {@inheritDoc}
     * @param menu       {@inheritDoc}
     * @return always true.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        // Inflates whichever menu was last set through setActionModeResId, which is the delete
        // menu unless a caller changed it.
        inflater.inflate(mActionModeMenuResId, menu);

        return true;
    }

    public void setActionModeResId(final int actionModeResId) {
        mActionModeMenuResId = actionModeResId;
    }

    /**
     * This is called when the action mode has already been showing and
     * {@link #startActionMode(ActionMode.Callback)} gets called again.
     *
     * @param actionMode {@inheritDoc}
     * @param menu       {@inheritDoc}
     * @return always false.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so nothing is rebuilt.
        return false;
    }

    // Called when the user selects a contextual menu item

    /**
     * This is called anytime an action item is selected.
     *
     * @param actionMode {@inheritDoc}
     * @param item       {@inheritDoc}
     * @return true for all known ids, otherwise it returns the default value.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        LogUtils.d(TAG, "onActionItemClicked >>>");
        // Starts true so the three known ids count as handled. Any other id falls through to the
        // activity's options-menu handling, and that result is returned.
        boolean selected = true;
        switch (item.getItemId()) {
            case R.id.delete:
                dispatchDeleteActionItemClicked();
                break;
            case R.id.download:
                dispatchDownloadActionItemClicked();
                break;
            case R.id.add_to_playlist:
                dispatchAddActionItemClicked();
                break;
            default:
                LogUtils.d(TAG, "<<< onActionItemClicked");
                selected = super.onOptionsItemSelected(item);
                break;
        }
        return selected;
    }

    /**
     * The cast assumes the fragment in R.id.fragment_container is a BaseFragment; any other
     * fragment type throws ClassCastException. When no fragment is hosted, the activity's own
     * deleteActionItemClicked runs instead.
     */
    protected void dispatchDeleteActionItemClicked() {
        LogUtils.d(TAG, "dispatchDeleteActionItemClicked >>>");
        BaseFragment fragment =
                (BaseFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);

        if (fragment != null) {
            fragment.deleteActionItemClicked();
        } else {
            deleteActionItemClicked();
        }
        LogUtils.d(TAG, "<<< dispatchDeleteActionItemClicked");
    }

    /**
     * Overridable fallback for delete. The base version forwards to the hosted fragment when there
     * is one.
     */
    protected void deleteActionItemClicked() {
        LogUtils.d(TAG, "deleteActionItemClicked >>>");
        BaseFragment fragment =
                (BaseFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.deleteActionItemClicked();
        }
        LogUtils.d(TAG, "<<< deleteActionItemClicked");
    }

    /**
     * Same fragment-first routing as delete, applied to the add-to-playlist item.
     */
    protected void dispatchAddActionItemClicked() {
        LogUtils.d(TAG, "dispatchAddActionItemClicked >>>");
        BaseFragment fragment =
                (BaseFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.addActionItemClicked();
        } else {
            addActionItemClicked();
        }
        LogUtils.d(TAG, "<<< dispatchAddActionItemClicked");
    }

    /**
     * Base fallback only logs. Subclasses with no hosted fragment override it to act on add.
     */
    protected void addActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");
        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    /**
     * Same fragment-first routing as delete, applied to the download item.
     */
    protected void dispatchDownloadActionItemClicked() {
        LogUtils.d(TAG, "dispatchDownloadActionItemClicked >>>");
        BaseFragment fragment =
                (BaseFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.downloadActionItemClicked();
        } else {
            downloadActionItemClicked();
        }
        LogUtils.d(TAG, "<<< dispatchDownloadActionItemClicked");
    }

    /**
     * Fallback for download when no fragment is hosted; it does nothing in the base class.
     */
    protected void downloadActionItemClicked() {

    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        LogUtils.d(TAG, "onDestroyActionMode >>>");
        // Resetting here makes the next mode's title count start from zero.
        mActionModeItemsSelectedCounter = 0;
        mActionMode = null;

        BaseFragment fragment =
                (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            // A fragment that is detached or on its way out is not called back.
            if (fragment.isAdded() && !fragment.isRemoving()) {
                fragment.onActionModeFinished();
            }
        }

        // Reports the exit analytics event through the overridable actionModeFinished hook, after
        // the fragment has been told.
        actionModeFinished();
        LogUtils.d(TAG, "<<< onDestroyActionMode");
    }

    /**
     * This starts the Action Mode.
     */
    @Override
    public void onActionModeStarted() {
        LogUtils.d(TAG, "onActionModeStarted >>>");
        // Reached through the adapter listener when multi-select begins. Starting the mode on the
        // container's child ties it to mActionModeRecyclerView, and layouts without the container
        // fall back to a window-level mode. In both cases this activity is the callback, so
        // onCreateActionMode and onDestroyActionMode above run.
        ViewGroup group = (ViewGroup) findViewById(R.id.fragment_container);

        if (group != null) {
            mActionMode = group.startActionModeForChild(mActionModeRecyclerView, this);
        } else {
            mActionMode = startActionMode(this);
        }

        EvdeTecGoogleAnalytics.reportEngagementEvent("Enter Edit Mode");
        LogUtils.d(TAG, "<<< onActionModeStarted");
    }

    /**
     * This ends the Action Mode.
     */
    @Override
    public void onActionModeFinished() {
        LogUtils.d(TAG, "onActionModeFinished >>>");
        // Does nothing when no mode is active. finish() leads to onDestroyActionMode, which clears
        // mActionMode.
        if (mActionMode != null) {
            mActionMode.finish();

            EvdeTecGoogleAnalytics.reportEngagementEvent("Exit Edit Mode",
                    "onActionModeFinished");
        }
        LogUtils.d(TAG, "<<< onActionModeFinished");
    }

    /**
     * This is called when the Action Mode is destroyed.
     */
    public void actionModeFinished() {
        // Overridable hook run at the end of onDestroyActionMode.
        EvdeTecGoogleAnalytics.reportEngagementEvent("Exit Edit Mode", "Up");
    }

    /**
     * Public entry used by the drawer and playlist handlers to close the mode.
     */
    public void finishActionMode() {
        onActionModeFinished();
    }

    /**
     * This is called every time an item is selected so that we can update our title.
     */
    @Override
    public void onActionModeItemSelected() {
        // For example, selecting three items and then deselecting one leaves the counter at 2, and
        // the title reads "2".
        ++mActionModeItemsSelectedCounter;
        updateActionMode(mActionModeItemsSelectedCounter);
    }

    /**
     * This is called every time an item is deselected so that we can update our title.
     */
    @Override
    public void onActionModeItemDeselected() {
        LogUtils.d(TAG, "onActionModeItemDeselected >>>");
        --mActionModeItemsSelectedCounter;
        updateActionMode(mActionModeItemsSelectedCounter);
        LogUtils.d(TAG, "<<< onActionModeItemDeselected");
    }

    /**
     * This updates the Action Mode title.
     * </p>
     * It is only updated if the Action Mode menu is showing.
     *
     * @param actionModeItemsSelectedCounter The new number of items selected counter.
     */
    private void updateActionMode(final int actionModeItemsSelectedCounter) {
        LogUtils.d(TAG, "updateActionMode >>>");
        // While no mode is active the title update is skipped, but the callers have already
        // changed the counter.
        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(actionModeItemsSelectedCounter));
            LogUtils.d(TAG, "<<< updateActionMode");
        }
    }

    protected int getActionModePluralResource() {
        return R.plurals.number_general;
    }

    /**
     * Must be set before onActionModeStarted for the mode to be anchored to this view.
     */
    public void setActionModeStartRecyclerView(final RecyclerView recyclerView) {
        LogUtils.d(TAG, "setActionModeStartRecyclerView >>>");
        mActionModeRecyclerView = recyclerView;
        LogUtils.d(TAG, "<<< setActionModeStartRecyclerView");
    }

    public void setIsDrawerOpen() {
        mIsDrawerOpen = true;
    }

    public void setIsDrawerClosed() {
        // Closing the drawer also notifies the hosted fragment, while opening it only sets the
        // flag.
        mIsDrawerOpen = false;

        BaseFragment fragment =
                (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onDrawerClosed();
        }
    }

    public void handleDrawerStateChange() {
        // Any drawer change ends an active action mode; with no mode active it does nothing.
        finishActionMode();
    }

    public void onEventMainThread(final PostUploadComplete event) {
        // The subclass hook runs first. Then the draft named by the event result is deleted
        // through the application, and the progress dialog is dismissed.
        EventBus.getDefault().removeStickyEvent(event);
        onPostUploadCompleted();
        getApp().deleteDraftAudioClip(event.getResult());
        dismissProgressDialog();
    }

    protected void onPostUploadCompleted() {
    }

    public void onEventMainThread(final PlaylistSelectedEvent<Playlist> event) {
        LogUtils.d(TAG, "onEventMainThread PlaylistSelectedEvent >>>");
        EventBus.getDefault().removeStickyEvent(event);
        // The keys are checked in this order: single AudioClip, single Membership, AudioClip list,
        // Membership list; only the first key found is used. Each branch shows the progress dialog
        // before sending the request. The AddClipToPlaylistEvent and ApiErrorEvent handlers below
        // both dismiss that dialog.
        Bundle extras = event.getExtras();
        // With no extras, a null parcelable or an empty list, no request is sent and no dialog is
        // shown.
        if (extras != null) {
            if (extras.containsKey("com.evdetec.ui.fragment.AudioClipsFragment.PLAYLIST_AUDIO_CLIP")) {
                AudioClip audioClip = extras.getParcelable("com.evdetec.ui.fragment.AudioClipsFragment.PLAYLIST_AUDIO_CLIP");
                if (audioClip != null) {
                    showProgressDialog();
                    HTTPClient.getInstance().addClipToPlaylist(audioClip.getId(), event.getResult().getId());
                }
            } else if (extras.containsKey("com.evdetec.ui.activity.PlaylistBrowseActivity.AUDIO_CLIP")) {
                Membership audioClip = extras.getParcelable("com.evdetec.ui.activity.PlaylistBrowseActivity.AUDIO_CLIP");
                if (audioClip != null) {
                    showProgressDialog();
                    HTTPClient.getInstance().addClipToPlaylist(audioClip.getAudioClipId(), event.getResult().getId());
                }
            } else if (extras.containsKey("com.evdetec.ui.fragment.AudioClipsFragment.PLAYLIST_AUDIO_CLIPS")) {
                ArrayList<AudioClip> audioClips = extras.getParcelableArrayList("com.evdetec.ui.fragment.AudioClipsFragment.PLAYLIST_AUDIO_CLIPS");
                if (audioClips != null && audioClips.size() > 0) {
                    showProgressDialog();
                    HTTPClient.getInstance().addManyClipsToPlaylist(audioClips, event.getResult().getId());
                }
            } else if (extras.containsKey("com.evdetec.ui.activity.PlaylistBrowseActivity.AUDIO_CLIPS")) {
                ArrayList<Membership> audioClips = extras.getParcelableArrayList("com.evdetec.ui.activity.PlaylistBrowseActivity.AUDIO_CLIPS");
                if (audioClips != null && audioClips.size() > 0) {
                    showProgressDialog();
                    HTTPClient.getInstance().addClipsToPlaylistFromPlaylist(audioClips, event.getResult().getId());
                }
            }
        }
        LogUtils.d(TAG, "<<< onEventMainThread PlaylistSelectedEvent");
    }

    public void onEventMainThread(final AddClipToPlaylistEvent event) {
        LogUtils.d(TAG, "onEventMainThread AddClipToPlaylistEvent >>>");
        EventBus.getDefault().removeStickyEvent(event);
        // A successful add ends any active multi-select before the confirmation appears.
        if (isInActionMode()) {
            finishActionMode();
        }

        dismissProgressDialog();
        View actionbarView = findViewById(R.id.container);
        // The snackbar shows only on layouts that contain R.id.container, though it is anchored to
        // the content root. Its text is set to white.
        if (actionbarView != null) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.successfully_added), Snackbar.LENGTH_SHORT);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
        LogUtils.d(TAG, "<<< onEventMainThread AddClipToPlaylistEvent");
    }

    public void onEventMainThread(final ApiErrorEvent event) {
        LogUtils.d(TAG, "onEventMainThread ApiErrorEvent >>>");
        EventBus.getDefault().removeStickyEvent(event);
        // Every API error dismisses the dialog, but only a 404 shows its message, as a toast.
        dismissProgressDialog();
        if (event.getStatus() == 404) {
            showToast(event.getMessage());
        }
        LogUtils.d(TAG, "<<< onEventMainThread ApiErrorEvent");
    }

    public void onEventMainThread(final SignOutUserEvent event) {
        LogUtils.d(TAG, "onEventMainThread ApiErrorEvent >>>");
        EventBus.getDefault().removeStickyEvent(event);
        // Sign-out is handed to the application with this activity as context.
        EvdetecApp.signOut(this);
        LogUtils.d(TAG, "<<< onEventMainThread ApiErrorEvent");
    }

    /**
     * This returns whether the Drawer is open.
     *
     * @return true if opened.
     */
    public boolean isDrawerOpen() {
        return mIsDrawerOpen;
    }

    /**
     * This returns whether the Action Mode is showing.
     *
     * @return true if showing.
     */
    public boolean isInActionMode() {
        return mActionMode != null;
    }

    /**
     * This returns a valid EvdetecApp.
     *
     * @return valid context.
     */
    public EvdetecApp getApp() {
        return (EvdetecApp) getApplication();
    }

    protected void showAlertDialog(final ApiErrorEvent apiErrorEvent) {
        LogUtils.d(TAG, "showAlertDialog >>>");
        // A status of 0 gets the no-connection snackbar. Any other status replaces mDialog with an
        // alert built from the event's title and message.
        if (apiErrorEvent.getStatus() == 0) {
            UiUtils.showSnackBar(findViewById(android.R.id.content), getString(R.string.no_internet_connection));
        } else {
            mDialog = UiUtils.createAlertDialog(this, apiErrorEvent.getTitle(this), apiErrorEvent.getMessage());
            LogUtils.d(TAG, "<<< showAlertDialog");
        }
    }

    /**
     * This shows the recycler view and hides the progress bar.
     */
    protected void swapProgressBarWithRecyclerView() {
        LogUtils.d(TAG, "swapProgressBarWithRecyclerView >>>");
        // Both views must exist in the subclass layout. If either id is missing, findViewById
        // returns null and this line throws.
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
        dismissProgressDialog();
        LogUtils.d(TAG, "<<< swapProgressBarWithRecyclerView");
    }

    @Override
    public void onLowMemory() {
        // Clears the image cache before the framework's own low-memory handling runs.
        PicassoHelper.clearCache();
        super.onLowMemory();
        LogUtils.e(TAG, "===onLowMemory===");
    }

    public TabLayout getTabLayout() {
        // The base screen has no tabs; subclasses that have a TabLayout override this.
        return null;
    }
}
