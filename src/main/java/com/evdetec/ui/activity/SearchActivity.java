/*
 * Lets the user type or speak a query, sends four search requests (channels, regular audio clips,
 * featured audio clips and users) through HTTPClient, and collects the replies from sticky
 * EventBus events delivered on the main thread. performSearch resets the shared counter
 * numberOfResultsResponses, and each reply handler raises it. checkIfDoneSearching acts only when
 * the counter reaches four, building a tabbed ViewPager with one tab for each non-empty result
 * list. Before results appear, a RecyclerView lists suggestions that a CursorLoader reads from
 * SearchSuggestionsProvider, and tapping one opens a user or channel screen. Past search terms
 * from SharedPrefs prefill the text field and feed the analytics events.
 */
package com.evdetec.ui.activity;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.datatype.SearchSuggestion;
import com.evdetec.api.datatype.User;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.FirstSearchResultsForChannels;
import com.evdetec.api.event.FirstSearchResultsForUsers;
import com.evdetec.api.event.RetrieveAudioClipsEvent;
import com.evdetec.database.provider.SearchSuggestionsProvider;
import com.evdetec.database.table.SearchSuggestionsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.SearchSuggestionsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.ui.adapter.viewpager.SearchResultsPagerAdapter;
import com.evdetec.ui.fragment.AudioClipSearchResultsFragment;
import com.evdetec.ui.fragment.BaseFragment;
import com.evdetec.ui.fragment.ChannelsSearchResultsFragment;
import com.evdetec.ui.fragment.UsersSearchResultsFragment;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that hosts the UI for searching content
 */
public class SearchActivity extends PlayerActivity implements ViewPager.OnPageChangeListener, OnItemClickListener,
    LoaderManager.LoaderCallbacks<Cursor>{
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Request id sent with the regular audio clip search and read back from
     * RetrieveAudioClipsEvent.getId() to choose which list a reply fills. setUpViews also uses it
     * as the suggestions loader id, which is a separate id space from request ids.
     */
    public static final int POSTS_REQUEST_ID = 0;
    /**
     * Id of the featured-only audio clip search; any audio clip event whose id is not
     * POSTS_REQUEST_ID is stored as featured.
     */
    public static final int FEATURED_POSTS_REQUEST_ID = 1;
    /**
     * Request code that onActivityResult matches to recognise the speech recognizer's reply.
     */
    public static final int VOICE_INTENT_REQUEST_CODE = 1000;

    private ViewPager mViewPager;
    private SearchResultsPagerAdapter mAdapter;
    private AutoCompleteTextView mSearchView;
    /**
     * Last non-empty term given to performSearch; getSearchTerm returns an empty string while this
     * is still null.
     */
    private String mSearchTerm;
    private TabLayout mTabLayout;
    /**
     * Stays true until the first search has received all four replies; chooses between the
     * empty-state view and a toast when nothing is found.
     */
    private boolean firstSearch = true;
    /**
     * Tab index of the regular audio clip tab in mAdapter, or -1 when the last successful search
     * added no such tab; read by actionModeFinished.
     */
    private int mPostsPosition;
    /**
     * Tab index of the featured audio clip tab, or -1 when it was not added; set together with
     * mPostsPosition.
     */
    private int mFeaturedPostsPosition;
    /**
     * Wall-clock start of the current search in milliseconds; checkIfDoneSearching turns the
     * elapsed time into an analytics bracket and then zeroes it.
     */
    private long startSearchTime;
    private RecyclerView mRecyclerView;
    private SearchSuggestionsAdapter mSearchSuggestionsAdapter;
    /**
     * Suggestion rows shown by mSearchSuggestionsAdapter; onLoadFinished clears and refills this
     * list in place and then notifies the adapter.
     */
    private ArrayList<SearchSuggestion> mSuggestions;


    /**
     * The four lists below hold the latest reply of each kind until all four replies have arrived
     * and checkIfDoneSearching turns them into tabs.
     */
    private ArrayList<AudioClip> searchResultsForAudioclips;
    private ArrayList<AudioClip> searchResultsForFeaturedAudioclips;
    private ArrayList<Channel> searchResultsForChannels;
    private ArrayList<User> searchResultsForUsers;
    /**
     * Replies received for the current search; performSearch sets it to 0 and the tabs are built
     * when it equals 4.
     */
    private int numberOfResultsResponses;
    /**
     * Action compared with the launching intent's action in onCreate to start a search passed in
     * from outside.
     */
    private static String GMS_SEARCH_ACTION = "com.google.android.gms.actions.SEARCH_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // setUpViews must run before the intent check below, because that check writes to
        // mSearchView and may start a search that uses the views.
        usesEventBus();
        // The toolbar is installed as the support action bar here, so it has to come before
        // setUpActionBar, which reads getSupportActionBar.
        setUpToolbar();
        setUpActionBar();
        setUpViews();

        Intent intent = getIntent();
        // When the activity is opened with GMS_SEARCH_ACTION and a non-empty SearchManager.QUERY
        // extra, the query is shown in the field and searched at once; any other launch just shows
        // the search screen.
        if (intent != null){
            if (GMS_SEARCH_ACTION.equals(intent.getAction())){
                String query = intent.getStringExtra(SearchManager.QUERY);
                if (query != null && !TextUtils.isEmpty(query)){
                    mSearchView.setText(query);
                    performSearch(query);
                }
            }
        }
        LogUtils.d(TAG, "<<< onCreate");
    }

    private void setUpActionBar(){
        LogUtils.d(TAG, "setUpActionBar >>>");
        ActionBar actionBar = getSupportActionBar();
        // Shows the app's own back icon in place of the default up arrow, and hides the title
        // because the search field fills the toolbar.
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LogUtils.d(TAG, "<<< setUpActionBar");
    }

    private void setUpToolbar() {
        LogUtils.d(TAG, "setUpToolbar >>>");
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        LogUtils.d(TAG, "<<< setUpToolbar");
    }

    private void setUpViews(){
        LogUtils.d(TAG, "setUpViews >>>");
        // Stored search history; its first entry is used to prefill the field.
        List<String> list = SharedPrefs.getInstance().getSearchTermList();
        View micButton = findViewById(R.id.mic_search);
        // The mic button is shown only when some activity can handle speech recognition; its
        // clicks go to onClick in this class.
        micButton.setVisibility(isSpeechRecognitionEnabled() ? View.VISIBLE : View.GONE);
        micButton.setOnClickListener(this);

        mSearchView = (AutoCompleteTextView)findViewById(R.id.search_view);
        // With a non-empty history, the first term is written into the field and then fully
        // selected so that typing replaces it, and all stored terms are offered as drop-down
        // completions. An empty history leaves the field blank and without an adapter.
        if (list.size() > 0){
            mSearchView.setText(list.get(0));
            mSearchView.setSelection(list.get(0).length());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
            mSearchView.setAdapter(adapter);
            mSearchView.selectAll();
        }


        // Only the keyboard's search key starts a search; see getSearchEditTextActionDone.
        mSearchView.setOnEditorActionListener(getSearchEditTextActionDone());

        // The list is created only when missing, so an existing list object that the adapter was
        // given is kept.
        if (mSuggestions == null){
            mSuggestions = new ArrayList<>(0);
        }

        mViewPager = (ViewPager)findViewById(R.id.results_pager);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mSearchSuggestionsAdapter = new SearchSuggestionsAdapter(this, mSuggestions, this);
        // setHasStableIds has to be called before the adapter is attached below, because
        // RecyclerView.Adapter throws once it has observers.
        mSearchSuggestionsAdapter.setHasStableIds(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mSearchSuggestionsAdapter);
        // Starts or reconnects the suggestions loader; onCreateLoader and onLoadFinished in this
        // class answer its callbacks.
        getSupportLoaderManager().initLoader(POSTS_REQUEST_ID, null, this);
        LogUtils.d(TAG, "<<< setUpViews");
    }

    /**
     * Returns true only for IME_ACTION_SEARCH so that other editor actions keep their default
     * handling.
     */
    private TextView.OnEditorActionListener getSearchEditTextActionDone(){
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //Search action
                    performSearch(v.getText().toString());
                    handled = true;
                }
                return handled;
            }
        };
    }

    private void performSearch(String searchString){
        LogUtils.d(TAG, "performSearch >>>");
        // An empty or null term does nothing: no request is sent, no dialog is shown and the
        // counter is left unchanged.
        if (!TextUtils.isEmpty(searchString)) {
            startSearchTime = System.currentTimeMillis();
            UiUtils.hideKeyboard(this);
            showProgressDialog();
            // Counter reset before the four requests so that their replies count up from zero to
            // 4; the replies may arrive in any order through the onEventMainThread overloads.
            numberOfResultsResponses = 0;
            mSearchTerm = searchString;
            HTTPClient.getInstance().retrieveSearchResultsForChannels(searchString, 1, 20);
            HTTPClient.getInstance().retrieveSearchResultsForAudioClips(searchString, POSTS_REQUEST_ID, false, 1, 20);
            HTTPClient.getInstance().retrieveSearchResultsForAudioClips(searchString, FEATURED_POSTS_REQUEST_ID, true, 1, 20);
            HTTPClient.getInstance().retrieveSearchResultsForUsers(searchString, 1, 20);
            // Analytics run before the term is stored, so getSearchTermIndex sees the history
            // without this search, and a term searched for the first time is reported as "New
            // item".
            sendSearchEvents(searchString);
            //persist search term;
            SharedPrefs.getInstance().addSearchTerm(searchString);
            LogUtils.d(TAG, "<<< performSearch");
        }
    }

    private void sendSearchEvents(String searchString){
        LogUtils.d(TAG, "sendSearchEvents >>>");
        // The term is lowercased only for the report; the requests above use it as typed.
        EvdeTecGoogleAnalytics.reportSearchEvent("Perform Search Edited", searchString.toLowerCase());
        EvdeTecGoogleAnalytics.reportSearchEvent("Search Hour",
                "" + DateUtils.getHoursIn24HFormat());

        EvdeTecGoogleAnalytics.reportSearchEvent("Type of Connection",
                NetworkUtils.getNetworktype(this));

        // Each counter is incremented before it is read, so the reported value includes this
        // search.
        SharedPrefs.getInstance().incrementSearchCounter();
        EvdeTecGoogleAnalytics.reportSearchEvent("Search Count",
                "" + SharedPrefs.getInstance().getSearchCounter());

        // The position of the term in the stored history, as computed by getSearchTermIndex.
        EvdeTecGoogleAnalytics.reportSearchEvent("Search Index",
                getSearchTermIndex(searchString));

        SharedPrefs.getInstance().incrementSessionSearchCounter();
        EvdeTecGoogleAnalytics.reportSearchEvent("Session Search Counter",
                "" + SharedPrefs.getInstance().getSessionSearchCounter());
        LogUtils.d(TAG, "<<< sendSearchEvents");
    }

    /**
     * Handles the RetrieveAudioClipsEvent. Removes the event from cache, stores the results
     * and checks whether all searches have completed.
     */
    public void onEventMainThread(RetrieveAudioClipsEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>>");
        // Each search counts four responses (channels, audio clips, featured audio clips, users).
        // When all four have already been counted, a further audio clip event is ignored here and
        // left on the bus.
        if (numberOfResultsResponses < 4){
            // Removing the sticky event stops it from being delivered again to a later sticky
            // registration, which would count it twice.
            EventBus.getDefault().removeStickyEvent(event);
            // The id that performSearch passed with the request decides which list the reply
            // fills; a mix-up would put featured clips in the regular tab.
            if (event.getId() == POSTS_REQUEST_ID){
                searchResultsForAudioclips = (ArrayList<AudioClip>) event.getResult();
            } else {
                searchResultsForFeaturedAudioclips = (ArrayList<AudioClip>) event.getResult();
            }
            numberOfResultsResponses++;
            checkIfDoneSearching();
            LogUtils.d(TAG, "<<< onEventMainThread");
        }
    }

    public void onEventMainThread(FirstSearchResultsForChannels searchResultsForChannelsEvent){
        LogUtils.d(TAG, "onEventMainThread SearchResultsForFeaturedAudioClipsEvent received! ");

        // Unlike the audio clip handler, this one has no check against the count of 4, so every
        // channel reply is stored and counted.
        EventBus.getDefault().removeStickyEvent(searchResultsForChannelsEvent);
        searchResultsForChannels = (ArrayList<Channel>) searchResultsForChannelsEvent.getResult();
        numberOfResultsResponses++;
        checkIfDoneSearching();
        LogUtils.d(TAG, "<<< onEventMainThread SearchResultsForFeaturedAudioClipsEvent received");
    }

    public void onEventMainThread(FirstSearchResultsForUsers searchResultsForUsersEvent){
        LogUtils.d(TAG, "onEventMainThread SearchResultsForFeaturedAudioClipsEvent received! ");

        // Same steps as the channel handler: drop the sticky event, keep the list, count the reply
        // and check for completion.
        EventBus.getDefault().removeStickyEvent(searchResultsForUsersEvent);
        searchResultsForUsers = (ArrayList<User>) searchResultsForUsersEvent.getResult();
        numberOfResultsResponses++;
        checkIfDoneSearching();
        LogUtils.d(TAG, "<<< onEventMainThread SearchResultsForFeaturedAudioClipsEvent received");
    }

    /**
     * Runs after every reply but acts only when exactly four have been counted. Tabs are added in
     * a fixed order (channels, featured clips, regular clips, users), and empty lists are skipped.
     * For example, with no channels, three featured clips, five clips and no users there are two
     * tabs, featured at 0 and regular at 1.
     */
    private void checkIfDoneSearching(){
        LogUtils.d(TAG, "checkIfDoneSearching >>>");
        if (numberOfResultsResponses == 4){
            // Results replace the suggestion list once the search is complete.
            mRecyclerView.setVisibility(View.GONE);
            EvdeTecGoogleAnalytics.reportSearchEvent("Complete Time",
                    DateUtils.getLoadingTimeBracket(System.currentTimeMillis()-startSearchTime));
            startSearchTime = 0;
            LogUtils.e(TAG, "checkIfDoneSearching done! ");
            dismissProgressDialog();


            int currentTabPosition = 0;

            // Only show tabs for the result types that came back non-empty
            SearchResultsPagerAdapter adapter = new SearchResultsPagerAdapter(getSupportFragmentManager());
            // Positions stay local until results are found, so a search that finds nothing keeps
            // the previous adapter, pager and tab positions shown.
            int postsPosition = -1;
            int featuredPostsPosition = -1;
            if (searchResultsForChannels.size() > 0){
                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList("Channels", searchResultsForChannels);
                adapter.addFragment(currentTabPosition, ChannelsSearchResultsFragment.newInstance(arguments));
                currentTabPosition++;
            }

            if (searchResultsForFeaturedAudioclips.size() > 0){
                Bundle arguments = new Bundle();
                arguments.putBoolean("com.evdetec.ui.fragment.AudioClipSearchResultsFragment.IS_FEATURED", true);
                arguments.putLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID", FEATURED_POSTS_REQUEST_ID);
                // The audio clip tab receives the already fetched page as its first page along
                // with the clips, and the request id tells it which of the two searches it shows.
                arguments.putInt("com.evdetec.ui.fragment.AudioClipsFragment.LAST_PRE_FETCHED_AUDIO_CLIP_RESULTS_PAGE", 1);
                arguments.putParcelableArrayList("com.evdetec.ui.fragment.AudioClipSearchResultsFragment.PRE_POPULATED_AUDIO_CLIPS", searchResultsForFeaturedAudioclips);
                adapter.addFragment(currentTabPosition, AudioClipSearchResultsFragment.newInstance(arguments));
                // Kept so actionModeFinished can reach the featured tab. If this tab is not added,
                // the value stays -1.
                featuredPostsPosition = currentTabPosition;
                currentTabPosition++;
            }

            if (searchResultsForAudioclips.size() > 0){
                Bundle arguments = new Bundle();
                arguments.putBoolean("com.evdetec.ui.fragment.AudioClipSearchResultsFragment.IS_FEATURED", false);
                arguments.putLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID", POSTS_REQUEST_ID);
                arguments.putInt("com.evdetec.ui.fragment.AudioClipsFragment.LAST_PRE_FETCHED_AUDIO_CLIP_RESULTS_PAGE", 1);
                arguments.putParcelableArrayList("com.evdetec.ui.fragment.AudioClipSearchResultsFragment.PRE_POPULATED_AUDIO_CLIPS", searchResultsForAudioclips);
                adapter.addFragment(currentTabPosition, AudioClipSearchResultsFragment.newInstance(arguments));
                // Kept so actionModeFinished can reach the posts tab. If this tab is not added,
                // the value stays -1.
                postsPosition = currentTabPosition;
                currentTabPosition++;
            }

            if (searchResultsForUsers.size() > 0){
                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList("Users", searchResultsForUsers);
                adapter.addFragment(currentTabPosition, UsersSearchResultsFragment.newInstance(arguments));
                currentTabPosition++;
            }

            // At least one tab was added; currentTabPosition now equals the number of tabs.
            if (currentTabPosition > 0){
                LogUtils.d(TAG, "found results");
                hideEmptyStateView();
                mViewPager.setVisibility(View.VISIBLE);
                // With at most four tabs, a limit of 3 on each side keeps every tab's page alive
                // while the user swipes.
                mViewPager.setOffscreenPageLimit(3);
                mAdapter = adapter;
                mPostsPosition = postsPosition;
                mFeaturedPostsPosition = featuredPostsPosition;
                mViewPager.setAdapter(mAdapter);
                mViewPager.addOnPageChangeListener(this);
                // The tab layout is looked up the first time results are shown.
                if (mTabLayout == null){
                    mTabLayout = (TabLayout) findViewById(R.id.results_tab_host);
                }
                mTabLayout.setVisibility(View.VISIBLE);
                UiUtils.setupTabLayoutWithViewPager(mTabLayout, mViewPager);
            } else {
                LogUtils.d(TAG, "!found results");
                // Only the first completed search shows the empty-state view; later empty searches
                // leave the current screen in place and show a toast.
                if (firstSearch){
                    //Show empty state view
                    showEmptyStateView();
                } else {
                    //show toast
                    showToast(getString(R.string.empty_state_no_results_found_title_text));
                }
            }
            // Cleared after any completed search, whether or not it found results.
            firstSearch = false;

        } else {
            LogUtils.e(TAG, "checkIfDoneSearching not yet! ");
        }
        LogUtils.d(TAG, "<<< checkIfDoneSearching");
    }

    /**
     * Sets the search image and the no-results title every time before it shows the shared
     * empty-state view; hideEmptyStateView hides it again when results arrive.
     */
    protected void showEmptyStateView(){
        LogUtils.d(TAG, "showEmptyStateView >>>");
        View view = findViewById(R.id.empty_state_view);
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_state_image_view);
        TextView title = (TextView) view.findViewById(R.id.empty_state_title_text_view);

        imageView.setImageResource(R.drawable.ic_empty_state_search);
        title.setText(getString(R.string.empty_state_no_results_found_title_text));

        view.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    private void hideEmptyStateView(){
        View view = findViewById(R.id.empty_state_view);
        view.setVisibility(View.GONE);
    }

    /**
     * Linear scan with case-sensitive equals, returning the first matching position as a string.
     * For example, with history ["jazz", "rock"], "rock" gives "1", while "Rock" gives "New item".
     */
    private String getSearchTermIndex(String searchTerm){
        List<String> searchTerms = SharedPrefs.getInstance().getSearchTermList();
        int totalListSize = searchTerms.size();
        for (int i=0; i<totalListSize; i++){
            if (searchTerms.get(i).equals(searchTerm)){
                return "" + i;
            }
        }
        return "New item";
    }

    @Override
    public void onEventMainThread(ApiErrorEvent e) {
        LogUtils.e(TAG, "ApiErrorEvent received >>> Status: " + e.getErrorType());
        // The toast appears only while the progress dialog is still open, so an error arriving
        // after the dialog is gone stays silent. An error does not count toward the four replies.
        EventBus.getDefault().removeStickyEvent(e);
        if (mDialog.isShowing()){
            showToast(e.getMessage());
        }
        dismissProgressDialog();
        LogUtils.e(TAG, "<<< ApiErrorEvent received! Status: " + e.getErrorType());
    }

    /**
     * Never returns null; it gives the term of the last search started, even before its results
     * arrive.
     */
    public String getSearchTerm(){
        if (mSearchTerm != null){
            return mSearchTerm;
        }else {
            return "";
        }
    }

    @Override
    public void addActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");
        // Sends the action to the fragment that mAdapter returns for the visible page, but only
        // when that fragment is attached.
        BaseFragment result = (BaseFragment)mAdapter.getItem(mViewPager.getCurrentItem());
        if (result != null && result.isAdded()){
            result.addActionItemClicked();
        }
        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    @Override
    public void downloadActionItemClicked() {
        LogUtils.d(TAG, "downloadActionItemClicked >>>");
        BaseFragment result = (BaseFragment)mAdapter.getItem(mViewPager.getCurrentItem());
        if (result != null && result.isAdded()){
            result.downloadActionItemClicked();
        }
        LogUtils.d(TAG, "<<< downloadActionItemClicked");
    }

    @Override
    public void actionModeFinished() {
        LogUtils.d(TAG, "actionModeFinished >>>");
        // Only the two audio clip tabs are told that the action mode has ended; a position of -1
        // means the tab is absent, and fragments that are detached or being removed are skipped.
        BaseFragment result = mPostsPosition >= 0 ? (BaseFragment)mAdapter.getItem(mPostsPosition) : null;
        if (result != null && result.isAdded() && !result.isRemoving()){
            result.onActionModeFinished();
        }
        result = mFeaturedPostsPosition >= 0 ? (BaseFragment)mAdapter.getItem(mFeaturedPostsPosition) : null;
        if (result != null && result.isAdded() && !result.isRemoving()){
            result.onActionModeFinished();
        }
        LogUtils.d(TAG, "<<< actionModeFinished");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Changing tabs ends any running action mode, so a selection cannot carry over from one
        // tab to another.
        finishActionMode();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // The parent class gets the first chance to use the back press through consumeBackPress;
        // the default behaviour runs only when it returns false.
        if (!consumeBackPress()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles its own request codes first; only a successful voice result that has
        // data is used here.
        super.onActivityResult(requestCode,resultCode, data);
        if (requestCode == VOICE_INTENT_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> gpsList = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognised phrase replaces the field text with the cursor at the end, and
            // the keyboard is shown. No search is started, so the user confirms with the search
            // key.
            mSearchView.setText(gpsList.get(0));
            mSearchView.setSelection(mSearchView.getText().length());
            UiUtils.showKeyboard(this, mSearchView);
        }
    }

    /**
     * True when at least one activity resolves ACTION_RECOGNIZE_SPEECH; any exception during the
     * query is treated as unavailable.
     */
    private boolean isSpeechRecognitionEnabled(){
        boolean available = false;
        try{
            PackageManager pm = getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() != 0) {
                available = true;
            }
        }catch (Exception e){
        }

        return available;
    }

    /**
     * Builds the recognizer intent from this activity's searchable configuration. The defaults are
     * a free-form model, no prompt, no language and one result, and each is replaced only when the
     * configuration gives a non-zero resource id or count.
     */
    private void startVoiceRecognition() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());

        try{
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            String languageModel = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
            String prompt = null;
            String language = null;
            int maxResults = 1;

            Resources resources = getResources();
            if (searchableInfo.getVoiceLanguageModeId() != 0){
                languageModel = resources.getString(searchableInfo.getVoiceLanguageModeId());
            }
            if (searchableInfo.getVoicePromptTextId() != 0){
                prompt = resources.getString(searchableInfo.getVoicePromptTextId());
            }
            if (searchableInfo.getVoiceLanguageId() != 0){
                language = resources.getString(searchableInfo.getVoiceLanguageId());
            }
            if (searchableInfo.getVoiceMaxResults() != 0){
                maxResults = searchableInfo.getVoiceMaxResults();
            }
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
            // The calling package is the search activity component in short string form, or null
            // when the configuration names none.
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    searchableInfo.getSearchActivity() == null ? null : searchableInfo.getSearchActivity().flattenToShortString());

            startActivityForResult(intent, VOICE_INTENT_REQUEST_CODE);
        }catch (ActivityNotFoundException e){
            LogUtils.w(TAG, "Could not find voice search activity");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the mic button is handled here; every other view id goes to the parent's onClick.
        switch (v.getId()){
            case R.id.mic_search:
                startVoiceRecognition();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemClicked(View view, int adapterPosition, Parcelable item) {
        LogUtils.d(TAG, "onItemClicked >>>");
        SearchSuggestion suggestion = (SearchSuggestion)item;
        Intent intent = null;
        // The suggestion type chooses the target screen: users open UserActivity with the id as
        // ITEM_ID, and everything else opens ChannelActivity with the id as CHANNEL_ID.
        if (suggestion.isUserType()){
            intent = new Intent(this, UserActivity.class);
            intent.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", suggestion.getId());
            EvdeTecGoogleAnalytics.reportNavigationEvent("To User",
                    "Search Suggestions");

            EvdeTecGoogleAnalytics.reportSearchEvent("Tap On User Suggestion", suggestion.getTitle());
        } else {
            intent = new Intent(this, ChannelActivity.class);
            intent.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL_ID", suggestion.getId());
            EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From",
                    "Search Suggestions", suggestion.getTitle());
            EvdeTecGoogleAnalytics.reportSearchEvent("Tap On Channel Suggestion", suggestion.getTitle());
        }
        // The tapped row's adapter position is reported as a string, whichever type of suggestion
        // it was.
        EvdeTecGoogleAnalytics.reportSearchEvent("Tap On Suggestion Index", "" + adapterPosition);
        startActivity(intent);
        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onItemOverflowClicked(int adapterPosition, Parcelable item, View anchorView) {

    }

    @Override
    public void onDownloadButtonClicked(int adapterPosition, Parcelable item,
                                        BaseViewHolder holder) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored; the query asks for every row and column of the
        // provider in the provider's default order.
        return new CursorLoader(this, SearchSuggestionsProvider.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        //Recreate the list each time.
        mSuggestions.clear();
        // Rewinds to before the first row, so the loop reads every row even if a cursor that was
        // delivered again had already been moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()){
            mSuggestions.add(SearchSuggestionsTable.fromCursor(cursor));
        }
        mSearchSuggestionsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
