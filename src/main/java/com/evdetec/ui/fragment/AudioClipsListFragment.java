/*
 * Shows the player queue as a borderless dialog pinned near the bottom start corner. The dialog
 * opens and closes with a circular clip animation around the view's left and bottom coordinates.
 * The list is built from the app's player queue. Tapping a row closes the dialog and then asks
 * PlayerActivity to play that position. The back key closes it without playing. The reverse option
 * flips the queue in the app and in the local list, then refreshes the player.
 */
package com.evdetec.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.ui.activity.PlayerActivity;
import com.evdetec.ui.adapter.AudioClipsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;

public class AudioClipsListFragment extends BaseFragment implements
        DialogInterface.OnKeyListener, OnItemClickListener {

    public static final String TAG = AudioClipsListFragment.class.getSimpleName();
    /**
     * Pixels added to the view's diagonal for both the opening and the closing circular animation.
     */
    private static final int CIRCULAR_REVEAL_RADIUS_EXTRA = 300;

    /**
     * List handed to the adapter, taken from the app's player queue in onCreateView and reversed
     * in place when the reverse option is clicked.
     */
    private ArrayList<AudioClip> mAudioClips;
    private RecyclerView mRecyclerView;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment AudioClipsListFragment.
     */
    public static AudioClipsListFragment newInstance(Bundle args) {
        AudioClipsListFragment fragment = new AudioClipsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AudioClipsListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView >>>");
        // The return value is ignored. The call is kept because BaseFragment requests a no-title
        // window there, which must happen before this layout is added.
        super.onCreateView(inflater, container, savedInstanceState);

        // The same pixel size is used for both x and y. With BOTTOM|START gravity, the dialog sits
        // that far in from the start edge and that far up from the bottom.
        int mOffsetXY = getResources().getDimensionPixelSize(R.dimen.player_controls_height);

        // A fully transparent window background, so only the revealed layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setOnKeyListener(this);
        // Outside touches do not close the dialog. The back key goes through onKey instead, so the
        // closing animation runs.
        getDialog().setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.START;
        params.x = mOffsetXY;
        params.y = mOffsetXY;

        // Inflate the layout for this fragment
        final View view = inflater.inflate(
                R.layout.fragment_audio_clips_list_with_options, container, false);

        // hide the view so we can reveal it after it's created
        view.setVisibility(View.INVISIBLE);

        mAudioClips = getApp().getPlayerQueue();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.Adapter adapter =
                new AudioClipsAdapter(getActivity(), mAudioClips, false, this, null,
                        (BaseActivity) getActivity(), false);
        // Stable ids are set before setAdapter, because RecyclerView rejects this change once the
        // adapter has registered observers.
        adapter.setHasStableIds(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // The reveal needs measured dimensions. This listener waits until the list has a non-zero
        // width and height, runs reveal once, then removes itself so later layouts do not replay
        // the animation.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mRecyclerView.getWidth() > 0 && mRecyclerView.getHeight() > 0) {
                    reveal(view);

                    mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Clicks on the reverse option arrive in onClick, the View.OnClickListener method that
        // BaseFragment declares.
        view.findViewById(R.id.reverse_queue_option).setOnClickListener(this);

        LogUtils.d(TAG, "<<< onCreateView");
        return view;
    }

    /**
     * Grows a circle from radius zero to the view's diagonal plus the extra. For a 600 by 800
     * view, the end radius is 1000 + 300 = 1300. Below Lollipop the view simply becomes visible.
     */
    private void reveal(View view) {
        LogUtils.d(TAG, "reveal >>>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the final radius for the clipping circle
            double finalRadius = Math.sqrt(Math.pow(view.getWidth(), 2) +
                    Math.pow(view.getHeight(), 2));

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(view, view.getLeft(),
                    view.getBottom(), 0, (float) finalRadius + CIRCULAR_REVEAL_RADIUS_EXTRA);

            // make the view visible and start the animation
            anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            // The view was made INVISIBLE in onCreateView and the animator only clips it, so it
            // has to be visible before the animation starts.
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            view.setVisibility(View.VISIBLE);
        }
        LogUtils.d(TAG, "<<< reveal");
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>>");
        switch (v.getId()) {
            case R.id.reverse_queue_option:
                LogUtils.d(TAG, "onClick reverse_queue_option");

                // Passes the mirrored index of the playing clip. With 5 clips and position 1
                // playing, 5 - 1 - 1 = 3, which is where that clip sits after reversal.
                getApp().reverseQueue(getApp().getPlayerQueue().size() - 1 - EvdetecApp.getCurrentPlayingPosition());

                // The adapter's own list is reversed and every row is redrawn, so the display
                // matches the new order before the player is updated.
                Collections.reverse(mAudioClips);
                mRecyclerView.getAdapter().notifyDataSetChanged();

                ((PlayerActivity) getActivity()).updatePlayer(false);
                EvdeTecGoogleAnalytics.reportPlayerEvent("Reverse Queue");
                break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public void onItemOverflowClicked(int position, Parcelable item, View view) {

    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable item,
                                        BaseViewHolder viewHolder) {

    }

    /**
     * Back key events are consumed and close the dialog with position -1, which
     * playFromQueueDialog treats as nothing to play. Other keys return false and keep their
     * default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKey >>>");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissDialog(-1);
            return true;
        }
        LogUtils.d(TAG, "<<< onKey");
        return false;
    }

    /**
     * Shrinks the view to a zero-radius circle at the same corner reveal uses, then plays the
     * position and dismisses once the animation ends. If the animator throws
     * IllegalStateException, the exception is swallowed and the dialog neither closes nor plays.
     * Below Lollipop it dismisses at once and then plays.
     */
    private void dismissDialog(final int position) {
        LogUtils.d(TAG, "dismissDialog >>>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // get the initial radius for the clipping circle
            double initialRadius = Math.sqrt(Math.pow(getView().getWidth(), 2) +
                    Math.pow(getView().getHeight(), 2));

            // create the animator for this view (the end radius is zero)
            try {
                Animator anim = ViewAnimationUtils.createCircularReveal(getView(), getView().getLeft(),
                        getView().getBottom(), (float) initialRadius + CIRCULAR_REVEAL_RADIUS_EXTRA, 0);

                // play the selected clip and dismiss once the view is hidden
                anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            super.onAnimationEnd(animation);

                            // An IllegalStateException from playback or dismiss is reported to
                            // Crashlytics instead of crashing the app.
                            playFromQueueDialog(position);
                            dismiss();
                        } catch (IllegalStateException exception) {
                            Crashlytics.logException(new Throwable("IllegalStateException on onAnimationEnd", exception));
                        }
                    }
                });
                anim.start();
            } catch (IllegalStateException e) {
                // the animation could not be started; nothing to do
            }
        } else {
            dismiss();
            playFromQueueDialog(position);
        }
        LogUtils.d(TAG, "<<< dismissDialog");
    }

    /**
     * Only non-negative positions with an attached activity start playback. The -1 sent by the
     * back key, and calls after the fragment has detached, do nothing but log.
     */
    private void playFromQueueDialog(int position) {
        LogUtils.d(TAG, "playFromQueueDialog >>>");
        if (position > -1 && getActivity() != null) {
            ((PlayerActivity) getActivity()).setPlayerAtPosition(position);
            EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Player Queue");
            EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Play From Queue", position + "");
        }
        LogUtils.d(TAG, "<<< playFromQueueDialog");
    }

    /**
     * Every row tap closes the dialog and plays the tapped adapter position.
     */
    @Override
    public void onItemClicked(View view, int position, Parcelable item) {
        LogUtils.d(TAG, "onItemClicked >>>");
        dismissDialog(position);
        LogUtils.d(TAG, "<<< onItemClicked");
    }
}
