/*
 * Hosts PlaylistsFragment under a toolbar with a back arrow, handing it the launching intent's
 * extras unchanged. The home item closes the activity with its exit transition, and every other
 * menu item is left to PlayerActivity.
 */
package com.evdetec.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdetec.R;
import com.evdetec.ui.fragment.PlaylistsFragment;
import com.evdetec.util.LogUtils;

/**
 * Another user's playlists. UserActivity starts it with its own extras, so
 * "com.evdetec.ui.fragment.AccountFragment.ITEM_ID" names the user whose playlists
 * PlaylistsFragment shows.
 */
public class PlaylistsActivity extends PlayerActivity {

    private static final String TAG = PlaylistsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlists);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This action bar comes from the toolbar set just above, and the next two calls assume it
        // is not null.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container,
                            PlaylistsFragment.newInstance(getIntent().getExtras()),
                            PlaylistsFragment.TAG)
                    .commit();
        }
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so only the default branch can report false, by leaving the item to
        // PlayerActivity.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Plays a return transition if one was set up, and otherwise simply finishes.
                supportFinishAfterTransition();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
