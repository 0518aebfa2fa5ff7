package com.evdetec.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.music.MusicService;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.adapter.GridViewImageAdapter;
import com.evdetec.util.AnimationUtils;
import com.evdetec.util.LogUtils;

import java.util.ArrayList;

/**
 * Shows a grid of thumbnails for followed posts and a play button that either queues them or
 * toggles playback.
 */
public class YourRadioFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String TAG = YourRadioFragment.class.getSimpleName();

    /**
     * Number of posts requested from the server and from the provider. Once at least this many
     * rows are present, the grid stops following the provider.
     */
    public static final int YOUR_RADIO_POSTS_COUNT = 50;

    private ImageView mYourRadioPlayButton;

    private ArrayList<String> mImageUrls;
    private GridViewImageAdapter mGridViewImageAdapter;

    private ArrayList<AudioClip> mAudioClips = new ArrayList<>(YOUR_RADIO_POSTS_COUNT);

    public static YourRadioFragment newInstance(Bundle extras)
    {
        YourRadioFragment fragment = new YourRadioFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_your_radio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        LogUtils.d(TAG, "onViewCreated >>>");

        mYourRadioPlayButton = (ImageView)view.findViewById(R.id.your_radio_play);
        mYourRadioPlayButton.setOnClickListener(this);

        mImageUrls = new ArrayList<>(YOUR_RADIO_POSTS_COUNT);

        mGridViewImageAdapter = new GridViewImageAdapter(getActivity(), mImageUrls);

        GridView mGridImageView = (GridView) getView().findViewById(R.id.image_grid_view);
        mGridImageView.setAdapter(mGridViewImageAdapter);

        // swallow move events so the grid doesn't scroll
        mGridImageView.setOnTouchListener(
            new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    // Only move events are consumed; taps and all other events still reach the
                    // grid.
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            }
        );

        // fetch followeds
        HTTPClient.getInstance().retrieveFollowedPosts(1, YOUR_RADIO_POSTS_COUNT);

        // load the followed audio clips through the loader
        getLoaderManager().initLoader(0, null, this);

        EvdeTecGoogleAnalytics.reportYourRadioEvent("Open");

        LogUtils.d(TAG, "<<< onViewCreated");
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.your_radio_play:
                // The cast requires this fragment to be hosted by MainActivity. If the music
                // service isn't available yet, the press does nothing.
                MainActivity activity = (MainActivity) getActivity();
                MusicService musicService = activity.getMusicService();
                if (musicService != null)
                {
                    // if audio clips in queue does not equal followed audio clips, try to set the queue
                    if (getApp().getPlayerQueue().size() != mAudioClips.size())
                    {
                        getApp().addArrayListQueueAndStartAtPosition(mAudioClips, 0);
                        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Your Radio");
                        // The new queue starts playing; toggling it too would start the player
                        // before it is prepared.
                        break;
                    }

                    // assume false
                    boolean playerQueueMatchesFollowedList = false;

                    // for every item in the player queue
                    for (int i = 0; i < getApp().getPlayerQueue().size(); i++)
                    {
                        // if the indexed items don't match it doesn't match, break to stop further checking
                        if (!getApp().getPlayerQueue().get(i).equals(mAudioClips.get(i)))
                        {
                            break;
                        }
                        // if this is the last item in the playerQueue, it matches the followed audio clips
                        else if (i == getApp().getPlayerQueue().size() - 1)
                        {
                            playerQueueMatchesFollowedList = true;
                        }
                    }

                    // if the player queue doesn't match the list of followed that we have
                    if (!playerQueueMatchesFollowedList)
                    {
                        // This branch also runs for an empty queue, because the loop above never
                        // sets the flag then. Playback restarts from the first followed clip; only
                        // a queue that holds the followed clips in the same order is toggled
                        // instead.
                        getApp().addArrayListQueueAndStartAtPosition(mAudioClips, 0);
                        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Your Radio");
                    }
                    else
                    {
                        // toggle playback
                        musicService.togglePlayPause();
                        EvdeTecGoogleAnalytics.reportYourRadioEvent(musicService.isPlaying() ? "Pause" : "Play");
                    }
                }

                break;
        }
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // For example, CONTENT_URI with "/followed?amount=50" appended.
        Uri.Builder builder = AudioClipsProvider.CONTENT_URI.buildUpon()
                .appendPath("followed")
                .appendQueryParameter("amount", String.valueOf(YOUR_RADIO_POSTS_COUNT));
        Uri uri = builder.build();

        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor)
    {
        LogUtils.d(TAG, "onLoadFinished >>>");

        // refresh once followed posts are available
        if (cursor.getCount() > 0)
        {
            // Both lists are rebuilt from scratch, from the cursor's first row, since a kept
            // loader hands a recreated view the cursor it has already read.
            mAudioClips.clear();
            mImageUrls.clear();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext())
            {
                AudioClip clip = AudioClipsTable.fromCursor(cursor);

                mAudioClips.add(clip);
                // The list was just cleared and cursor positions count from 0, so each URL is
                // appended in cursor order, matching mAudioClips.
                mImageUrls.add(cursor.getPosition(), clip.getThumbImageUrl());
            }
            mGridViewImageAdapter.notifyDataSetChanged();

            // A freshly loaded list is shown as not playing.
            setPlayPauseImage(false);

            // The loader is dropped after the first full set, so later changes to the followed
            // posts don't refresh this screen. With fewer rows it is kept, so the server's
            // answer still refreshes the grid.
            if (cursor.getCount() >= YOUR_RADIO_POSTS_COUNT)
            {
                getLoaderManager().destroyLoader(0);
            }

            // fade in the play button
            setPlayButtonToVisible();

            LogUtils.d(TAG, "<<< onLoadFinished");
        }
    }

    private void setPlayButtonToVisible()
    {
        // fade in the play button
        Animation yourRadioPlayUpButtonAnimation = AnimationUtils.getFadeInAnimation(1500);
        mYourRadioPlayButton.startAnimation(yourRadioPlayUpButtonAnimation);
        mYourRadioPlayButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader)
    {

    }


    /**
     * The selected state marks the button as playing.
     */
    public void setPlayPauseImage(boolean playing)
    {
        mYourRadioPlayButton.setSelected(playing);
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.your_radio);
    }
}
