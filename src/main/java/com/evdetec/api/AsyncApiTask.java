/*
 * Runs a subclass's API call on a background thread, refusing it while offline mode is set, and
 * accepts the result only if a response header marks it as coming from the service. Accepted
 * results go to onResult on the worker thread, optionally to an EventBus event, then to
 * onMainThreadResult through onPostExecute, and any ETag header is stored in the content provider.
 * The mIsEvdeTecResponse flag is written in doInBackground and read later in onPostExecute, so
 * both stages share it. Rejected or offline calls post a sticky ApiErrorEvent instead.
 */
package com.evdetec.api;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.evdetec.EvdetecApp;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.ETag;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.BaseEvent;
import com.evdetec.api.event.Event;
import com.evdetec.database.provider.ApiETagsProvider;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Runs doApiCall off the main thread. onResult runs on the background thread and
 * onMainThreadResult on the main thread, but both only once the response counts as an Evdetec
 * response.
 */
public abstract class AsyncApiTask extends AsyncTask<Void, Void, Response> {

    public static final String TAG = AsyncApiTask.class.getSimpleName();

    /**
     * Set only by executeWithCustomEventBus; with plain execute() no event is posted after the
     * call.
     */
    private boolean mUseEventBus = false;

    private boolean mIsStickyEventBusPost = false;

    /**
     * When null, sendEventBus builds a fresh Event instead.
     */
    private BaseEvent<Response> mCustomEvent = null;

    private String mApiMethodUrl;

    /**
     * -1 means no page; any other value is appended to the ETag key.
     */
    private int mPage;


    /**
     * Gates both onResult and onMainThreadResult; it stays false in offline mode, so neither
     * callback runs then.
     */
    private boolean mIsEvdeTecResponse = false;

    @Deprecated
    public AsyncApiTask() {

    }

    public AsyncApiTask(String apiMethodUrl)
    {
        this(apiMethodUrl, -1);
    }

    public AsyncApiTask(String apiMethodUrl, int page)
    {
        mApiMethodUrl = apiMethodUrl;
        mPage = page;
    }

    @Override
    protected Response doInBackground(Void... params) {
        Response response = null;
        // Offline mode returns null before any call, so onPostExecute sees the flag still false
        // and skips onMainThreadResult.
        if(SharedPrefs.getInstance().getOfflineMode())
        {
            ApiErrorEvent apiErrorEvent = new ApiErrorEvent(ApiErrorEvent.Type.OFFLINE_MODE);
            apiErrorEvent.setMessage("Turn off Offline mode from settings");
            apiErrorEvent.setTitle("Offline mode");
            EventBus.getDefault().postSticky(apiErrorEvent);
            return null;
        }
        try {
            // An empty URL, as left by the deprecated no-arg constructor, selects the no-arg
            // doApiCall.
            if (TextUtils.isEmpty(mApiMethodUrl)) {
                response = doApiCall();
            } else {
                response = doApiCall(mApiMethodUrl);
            }

            ContentValues eTag = null;

            if (response != null) {
                for (Header header : response.getHeaders()) {
                    if (header.getName().equals("X-Evdetec")) {
                        mIsEvdeTecResponse = true;
                    }
                    if (header.getName().equals("ETag")) {
                        // The key is the URL plus ?page when paged, e.g. a URL with page 2 becomes
                        // URL?2; with several ETag headers the last one wins.
                        eTag = new ETag(mApiMethodUrl + (mPage == -1 ? "" : "?" + mPage),
                                header.getValue(), System.currentTimeMillis()).toContentValues();
                    }
                }
            } else {
                //We unfortunately can't say for sure that the response was from Evdetec, but nothing we can do here.
                mIsEvdeTecResponse = true;
            }

            // onResult runs before the event and the ETag insert, so an exception from it skips
            // both and lands in the catch below.
            if (mIsEvdeTecResponse) {
                onResult(response, mApiMethodUrl);
                sendEventBus(response);
                if (eTag != null) {
                    EvdetecApp.getApp().getContentResolver().insert(ApiETagsProvider.CONTENT_URI, eTag);
                }
            } else {
                ApiErrorEvent apiErrorEvent = new ApiErrorEvent(ApiErrorEvent.Type.UNKNOWN_ERROR);
                apiErrorEvent.setMessage("There was an error");
                apiErrorEvent.setTitle("Please try again and make sure you are signed in to the network");
                EventBus.getDefault().postSticky(apiErrorEvent);
                // response is non-null here, since a null response sets the flag to true above.
                HTTPErrorHandler.reportAPIError(response, "Not an Evdetec response");
            }
        } catch (Exception e) {
            Log.e(TAG, "There was an error why doInBackground. Exception message: " + e.getMessage());
            Crashlytics.log(TAG + ": There was an error why doInBackground. Exception message: " + e.getMessage());
            // If the header scan had already set the flag, onPostExecute still calls
            // onMainThreadResult, now with null.
            response = null;
        }

        return response;
    }



    public void onResult(Response result, String apiMethodUrl){}

    @Deprecated
    public Response doApiCall(){ return null; }

    public Response doApiCall(String apiMethodUrl){ return null; }

    @Override
    protected void onPostExecute(Response result)
    {
			super.onPostExecute(result);
			if (mIsEvdeTecResponse) {
				onMainThreadResult(result);
			}
    }

    public void onMainThreadResult(Response result){}

    public final void executeWithCustomEventBus(boolean isStickyEventBusPost, BaseEvent<Response> customEvent)
    {
        mCustomEvent  = customEvent;
        mUseEventBus = true;
        mIsStickyEventBusPost = isStickyEventBusPost;
        execute();
    }

    private void sendEventBus(Response result)
    {
        boolean isCustomEvent = mCustomEvent != null;

        if(mUseEventBus)
        {
            BaseEvent<Response> event = null;
            if (isCustomEvent) {
                event = mCustomEvent;
            } else {
                event = new Event();
            }

            try {
                // If setResult throws, a default Event is marked EXCEPTION and carries the
                // exception; a custom event is posted unmarked.
                event.setResult(result);
            } catch (Exception e) {
                if (!isCustomEvent) {
                    ((Event) event).setResultType(Event.ResultType.EXCEPTION);
                    ((Event) event).setException(e);
                }
            }

            if(mIsStickyEventBusPost)
            {
                EventBus.getDefault().postSticky(event);
            }else
            {
                EventBus.getDefault().post(event);
            }
        }
    }

}
