/*
 * Shows the sign-in flow over a bundled background video, with the current step held as a fragment
 * in sign_in_fragment_container. The activity starts the video in onStart and stops it in onStop,
 * tells that fragment when the video is prepared or stopped, and forwards clicks and activity
 * results to it. On creation it also increments a welcome-screen counter and runs a loader over
 * all draft audio clips, deleting each one it returns.
 */
package com.evdetec.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.database.table.DraftAudioClipsTable;
import com.evdetec.ui.fragment.BaseFragment;
import com.evdetec.ui.fragment.BaseSignInFragment;
import com.evdetec.ui.fragment.WelcomeFragment;
import com.evdetec.ui.view.ScalableVideoView;
import com.evdetec.util.LogUtils;

/**
 * This activity is responsible for sign in and to show a video with all welcome fragment
 */
public class SignInActivity extends BaseActivity implements ScalableVideoView.VideoListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = SignInActivity.class.getSimpleName();
    /**
     * Fixed width and height, 320 by 480, passed to setVideoSize before the video URI is set.
     */
    private static final int WELCOME_VIDEO_WIDTH = 320;
    private static final int WELCOME_VIDEO_HEIGHT = 480;
    private ScalableVideoView mScalableVideoView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // An android.resource URI made of the package name and the raw resource id addresses the
        // video packaged in the app.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bg_video);
        mScalableVideoView = (ScalableVideoView) findViewById(R.id.video_view);
        mScalableVideoView.setVideoSize(WELCOME_VIDEO_WIDTH, WELCOME_VIDEO_HEIGHT);
        mScalableVideoView.setVideoListener(this);
        mScalableVideoView.setVideoURI(videoUri);
        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was there, so adding here again would stack a second WelcomeFragment.
        if (savedInstanceState == null) {
            WelcomeFragment welcomeFragment = new WelcomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sign_in_fragment_container, welcomeFragment).commit();

        }
        sendOpenEvents();
        // Loader id 0. onCreateLoader ignores the id, so any id would build the same drafts query.
        getSupportLoaderManager().initLoader(0, null, this);
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public boolean usesEventBus() {
        return false;
    }


    private void sendOpenEvents() {
        LogUtils.d(TAG, "sendOpenEvents >>>");
        // update welcome screen counter
        SharedPrefs.getInstance().incrementOpenWelcomeScreenCounter();
        LogUtils.d(TAG, "<<< sendOpenEvents");
    }

    public boolean isVideoPrepared() {
        return mScalableVideoView.isPrepared();
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();
        // Playback starts on every onStart and is stopped in onStop, so the video runs only while
        // the activity is visible.
        mScalableVideoView.start();
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    protected void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        unPrepareVideo();
        LogUtils.d(TAG, "<<< onStop");
        super.onStop();
    }

    private void unPrepareVideo() {
        LogUtils.d(TAG, "unPrepareVideo >>>");
        mScalableVideoView.stopPlayback();
        ((BaseSignInFragment) getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment_container)).videoUnPrepared();
        LogUtils.d(TAG, "<<< unPrepareVideo");
    }

    @Override
    public void onPrepare() {
        LogUtils.d(TAG, "onPrepare >>>");
        ((BaseSignInFragment) getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment_container)).videoPrepared();
        LogUtils.d(TAG, "<<< onPrepare");

    }

    @Override
    public void onClick(final View view) {
        LogUtils.d(TAG, "onClick >>>");
        ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment_container)).onClick(view);
        LogUtils.d(TAG, "<<< onClick");

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogUtils.d(TAG, "onActivityResult >>>");
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, the result is passed directly to the fragment in the container.
        getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment_container).onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "<<< onActivityResult");
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort is given, so the query covers every row the drafts
        // provider returns.
        return new CursorLoader(this, DraftAudioClipsProvider.CONTENT_URI.buildUpon().build(), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each row is converted to a draft clip and deleted through the app; an empty cursor
        // deletes nothing.
        while (cursor.moveToNext())
            getApp().deleteDraftAudioClip(DraftAudioClipsTable.fromCursor(cursor));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
