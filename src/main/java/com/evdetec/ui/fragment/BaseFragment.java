/*
 * Serves as the common DialogFragment base for the app's screens, used either embedded or shown as
 * a dialog. Its lifecycle overrides strip the dialog title and, when a subclass opts in through
 * usesEventBus, register for sticky EventBus events between onStart and onStop. They also set the
 * action bar title from getTitle when the fragment is neither a dialog nor a pager page.
 * Subclasses override the empty hook methods they need. playAudioClips saves and queues clips
 * through the app object, asking the user first when the chosen clip cannot play directly.
 */
package com.evdetec.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Base class for all app fragments.
 */
public abstract class BaseFragment extends DialogFragment implements View.OnClickListener {

    public static final int ITEMS_PER_PAGE = 20;

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Progress dialog from showProgressDialog. A second call replaces the reference, so
     * dismissProgressDialog reaches only the latest dialog.
     */
    protected Dialog mDialog;
    /**
     * Read in both onStart and onStop, so registration and unregistration stay paired. It must be
     * set before onStart for registration to happen.
     */
    private boolean mUsesEventBus = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView >>>");
        // A window feature can only be requested before content is set, so this runs before the
        // default view is created.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        LogUtils.d(TAG, "<<< onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();
        if (mUsesEventBus) {
            EventBus.getDefault().registerSticky(this);
        }
        // The title is skipped for dialogs and pager pages. The casts assume the host is a
        // BaseActivity.
        if (!getShowsDialog() && ((BaseActivity) getActivity()).getSupportActionBar() != null && !isPagerFragment())
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getTitle());

        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        // Unregistering before super.onStop mirrors the registration done after super.onStart.
        if (mUsesEventBus) {
            EventBus.getDefault().unregister(this);
        }
        LogUtils.d(TAG, "<<< onStop");
        super.onStop();
    }

    /**
     * Compares class names only, so any instance of the same class in fragment_container counts as
     * top. Returns false when the container holds no fragment.
     */
    public final boolean isTopFragment() {
        boolean isTopFragment = false;
        Fragment topFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (topFragment != null) {
            if (topFragment.getClass().getName().equals(this.getClass().getName())) {
                isTopFragment = true;
            }
        }
        return isTopFragment;
    }

    /**
     * Call before onStart, for example from onCreate, so that the next onStart registers for
     * sticky events.
     */
    public void usesEventBus() {
        mUsesEventBus = true;
    }

    protected void showProgressDialog() {
        mDialog = UiUtils.createProgressDialog(getActivity());
    }

    protected void dismissProgressDialog() {
        UiUtils.dismissDialog(mDialog);
    }

    @NonNull
    @Override
    public View getView() {
        return super.getView();
    }

    public void onActionModeFinished() {

    }

    public void onFabClicked() {

    }

    public void deleteActionItemClicked() {

    }

    public void addActionItemClicked() {
        // do nothing
    }

    public void downloadActionItemClicked() {
        // do nothing
    }

    public String getTitle() {
        return "";
    }

    public void onDrawerClosed() {

    }

    /**
     * Needs an attached activity, since getActivity is dereferenced without a check.
     */
    public EvdetecApp getApp() {
        return (EvdetecApp) getActivity().getApplication();
    }

    public BaseActivity getBaseActivity() {
        return ((BaseActivity) getActivity());
    }

    /**
     * Expects the fragment's view to contain both the progress and the recycler_view ids. It also
     * closes any open progress dialog.
     */
    protected void swapProgressBarWithRecyclerView() {
        LogUtils.d(TAG, "swapProgressBarWithRecyclerView >>>");
        getView().findViewById(R.id.progress).setVisibility(View.GONE);
        getView().findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
        dismissProgressDialog();
        LogUtils.d(TAG, "<<< swapProgressBarWithRecyclerView");
    }

    public boolean isPagerFragment() {
        return false;
    }

    /**
     * Provide a callback for actions that should occur only after the parent
     * activity's transition-in animation has completed.
     */
    public void onParentTransitionAnimationFinished() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Attempts to play an audio clip. If the clip is downloaded or remote playback is allowed,
     * starts playing automatically. Otherwise, prompts user for override permission.
     *
     * @param audioClips An ArrayList containing the audio clips to be queued and started.
     */
    protected void playAudioClips(final ArrayList<AudioClip> audioClips, final int position) {

        // position must be a valid index into audioClips, or get throws. A null clip at that index
        // does nothing, not even the closing log line.
        LogUtils.d(TAG, "playContent >>>");

        final AudioClip audioClip = audioClips.get(position);

        if (audioClip != null) {
            // Plays at once when the clip is downloaded with downloader status 1 or the app allows
            // remote content. Otherwise the prompt decides.
            if ((audioClip.isDownloaded() && audioClip.getDownloaderStatus() == 1) ||
                    EvdetecApp.checkIfOkToPlayRemoteContent()) {

                AudioClip.saveToDB(audioClips, AudioClipsProvider.CONTENT_URI);
                getApp().addArrayListQueueAndStartAtPosition(audioClips, position);

            } else {
                UiUtils.createOverrideSettingPromptDialog(getActivity(),
                        UiUtils.SettingOverride.PLAY,
                        new UiUtils.OnPromptGenericOkClickListener() {

                            // Accepting runs the same save and queue steps as the direct path.
                            // Cancel and dismiss only report analytics and play nothing.
                            @Override
                            public void onOkClicked() {
                                EvdeTecGoogleAnalytics.reportEngagementEvent("Ok Play Via Mobile");

                                LogUtils.d(TAG, "ok play via mobile");

                                AudioClip.saveToDB(audioClips, AudioClipsProvider.CONTENT_URI);
                                getApp().addArrayListQueueAndStartAtPosition(audioClips, position);
                            }

                        }, new UiUtils.OnPromptCancelClickListener() {

                            @Override
                            public void onCancelClicked() {
                                LogUtils.d(TAG, "cancel play via mobile");
                                EvdeTecGoogleAnalytics.reportEngagementEvent("No Play Via Mobile");
                            }

                        },
                        new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                LogUtils.d(TAG, "onDismiss play via mobile dialog");
                                EvdeTecGoogleAnalytics.reportEngagementEvent("Dismiss Via Mobile");

                            }
                        }
                );
            }

            LogUtils.d(TAG, "<<< playContent");
        }
    }
}
