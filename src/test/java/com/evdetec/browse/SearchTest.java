package com.evdetec.browse;

import android.app.SearchManager;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.ui.activity.SearchActivity;

import org.junit.Test;

public class SearchTest extends BrowseTestBase {
    /**
     * A search (from the Google search action, then typed) shows the server's channels, clips
     * and users in tabs, and keeps the channels and users found as suggestions.
     */
    @Test
    public void searchShowsChannelsClipsAndUsers() {
        signInListener();
        SearchActivity search = startOverDeviceNetwork(SearchActivity.class,
                new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra(SearchManager.QUERY, "co"));
        awaitShown(search, "Stand-up Corner", "City council tonight", "coach");

        TextView field = (TextView) search.findViewById(R.id.search_view);
        field.setText("jazz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitShown(search, "Jazz Hour");

        // The channels and users found are offered as suggestions when search opens again.
        SearchActivity again = startOverDeviceNetwork(SearchActivity.class, new Intent());
        awaitShown(again.findViewById(R.id.recycler_view), "Stand-up Corner", "coach", "Jazz Hour");
    }
}
