/*
 * Turns app requests into signed Retrofit calls to the Evdetec API, parses each JSON envelope,
 * stores the results in content providers and SharedPrefs, and reports completion on the EventBus.
 * One instance, built by create, holds an ApiService whose SourceSigner reads the stored source
 * key, secret and clock offset on every request, so registerDevice must have stored them before
 * signed calls can succeed. Each public method builds an AsyncApiTask: doApiCall makes the
 * blocking call, onResult parses and stores, and onMainThreadResult, where overridden, posts an
 * event only when the response is non-null. Shared task subclasses handle sign-in, paged clip
 * lists, follows, follower lists and playlists, and private helpers near the end parse bodies and
 * build SQL selections.
 */
package com.evdetec.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.ApiDataType;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Body;
import com.evdetec.api.datatype.Categories;
import com.evdetec.api.datatype.Category;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.api.datatype.EmbedCode;
import com.evdetec.api.datatype.HomeScreenPost;
import com.evdetec.api.datatype.Membership;
import com.evdetec.api.datatype.Playlist;
import com.evdetec.api.datatype.Promos;
import com.evdetec.api.datatype.User;
import com.evdetec.api.datatype.UserMembershipChannel;
import com.evdetec.api.datatype.gson.GsonUtils;
import com.evdetec.api.event.AddClipToPlaylistEvent;
import com.evdetec.api.event.BaseEvent;
import com.evdetec.api.event.CreateRecommendedFollowsEvent;
import com.evdetec.api.event.EmbedEvent;
import com.evdetec.api.event.FirstSearchResultsForChannels;
import com.evdetec.api.event.FirstSearchResultsForUsers;
import com.evdetec.api.event.IFollowAUserEvent;
import com.evdetec.api.event.PlaylistReorderedEvent;
import com.evdetec.api.event.PostUploadComplete;
import com.evdetec.api.event.RecommendedFollowsEvent;
import com.evdetec.api.event.RetrieveAudioClipsEvent;
import com.evdetec.api.event.RetrieveCategoriesEvent;
import com.evdetec.api.event.RetrieveCategoryRecommendedEvent;
import com.evdetec.api.event.RetrieveChannelsEvent;
import com.evdetec.api.event.RetrieveFollowingsEvent;
import com.evdetec.api.event.RetrievePlaylistClipsFinishedEvent;
import com.evdetec.api.event.RetrievePlaylistEvent;
import com.evdetec.api.event.RetrievePlaylistsEvent;
import com.evdetec.api.event.RetrievePromosEvent;
import com.evdetec.api.event.RetrievePromosEventForAA;
import com.evdetec.api.event.RetrieveRecommendationsEvent;
import com.evdetec.api.event.RetrieveUserFollowsErsEvent;
import com.evdetec.api.event.SearchResultsForChannels;
import com.evdetec.api.event.SearchResultsForUsers;
import com.evdetec.api.event.SignInEvent;
import com.evdetec.api.event.SignOutUserEvent;
import com.evdetec.api.event.UpdateChannelEvent;
import com.evdetec.api.event.UpdateChannelFollowingEvent;
import com.evdetec.api.event.UpdatePlaylistEvent;
import com.evdetec.api.event.UpdateProfileEvent;
import com.evdetec.api.event.UpdateUserEvent;
import com.evdetec.api.event.UpdateUserFollowingEvent;
import com.evdetec.database.provider.ApiETagsProvider;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.provider.ChannelsProvider;
import com.evdetec.database.provider.FollowsProvider;
import com.evdetec.database.provider.MembershipsProvider;
import com.evdetec.database.provider.PlaylistsProvider;
import com.evdetec.database.provider.SearchSuggestionsProvider;
import com.evdetec.database.provider.UsersProvider;
import com.evdetec.database.table.ApiETagsTable;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.database.table.FollowsTable;
import com.evdetec.database.table.MembershipsTable;
import com.evdetec.database.table.PlaylistsTable;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import de.greenrobot.event.EventBus;
import retrofit.RequestInterceptor;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import rx.Observable;

/**
 * The Evdetec API client. Every call but the three comment calls runs through AsyncApiTask: the
 * result is parsed and stored (providers, SharedPrefs) on the background thread, and the event the
 * callers wait for is posted after it. Events whose handlers do not remove them are posted
 * non-sticky from the main thread; the rest are posted sticky.
 */
public class HTTPClient {

    private static final String TAG = HTTPClient.class.getSimpleName();

    /**
     * Page size for playlist clips, fixed here rather than taken from the caller, so every page of
     * a playlist has the same bounds: page 2 always starts at the 21st membership.
     */
    private static final int PLAYLIST_PAGE_SIZE = 20;

    /**
     * Assigned only by create; getInstance returns null before create runs, and a second create
     * replaces the earlier client.
     */
    private static HTTPClient sInstance;

    /**
     * Used only for its ContentResolver, which every local write and delete in this class goes
     * through.
     */
    private final Context mContext;

    /**
     * The service used by every call except deactivateDevice; it signs with whatever source
     * SharedPrefs holds when the request is sent.
     */
    private final ApiService mApiService;

    private HTTPClient(Context context) {
        mContext = context;
        // The no-argument SourceSigner reads SharedPrefs on each request, so a source stored later
        // by registerDevice is used without rebuilding the service; true turns a 410 answer into a
        // SignOutUserEvent.
        mApiService = createApiService(new SourceSigner(), true);
    }

    /**
     * Must run before any caller uses getInstance; each call builds a fresh client with its own
     * ApiService.
     */
    public static void create(Context context) {
        LogUtils.d(TAG, "create >>>");
        sInstance = new HTTPClient(context);
        LogUtils.d(TAG, "<<< create");
    }

    public static HTTPClient getInstance() {
        return sInstance;
    }

    //region Source and account
    /**
     * Registers this device as a source and keeps its key, secret and the server clock offset.
     */
    public void registerDevice() {
        // The task is keyed by the SOURCE_REGISTER URL. The request goes out unsigned while no
        // source key and secret are stored, because SourceSigner adds nothing then.
        new AsyncApiTask(Method.SOURCE_REGISTER.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // Sends the push token kept in SharedPrefs and the fixed platform name "android".
                return mApiService.registerSource(SharedPrefs.getInstance().getFBT(), "android");
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // Parsed as raw JSON rather than through parseBody, because the key and secret sit
                // in "body" while the server clock sits in the envelope's top-level "timestamp".
                JsonObject json = new JsonParser().parse(getJson(result)).getAsJsonObject();
                JsonObject body = json.getAsJsonObject("body");
                SharedPrefs.getInstance().setSourceKey(body.get("key").getAsString());
                SharedPrefs.getInstance().setSourceSecret(body.get("secret").getAsString());
                // The offset is server seconds minus device seconds: a server timestamp of 1000
                // read when the device clock is 995500 ms gives 1000 - 995 = 5, which SourceSigner
                // adds to every later X-Timestamp.
                SharedPrefs.getInstance().setAPITimestampOffset(
                        json.get("timestamp").getAsLong() - DateUtils.getCurrentTimeInMilliseconds() / 1000);
            }
        }.execute();
    }

    /**
     * Signs with the given source, not the stored one: the caller clears the preferences at once.
     */
    public void deactivateDevice(String sourceKey, String sourceSecret, long apiTimestampOffset) {
        // A separate service signed with the key, secret and offset passed in, so the request
        // stays signed after the caller clears SharedPrefs; false means a 410 answer here posts no
        // SignOutUserEvent.
        final ApiService apiService = createApiService(new SourceSigner(sourceKey, sourceSecret, apiTimestampOffset), false);
        // No onResult: nothing is stored locally once the source is deactivated.
        new AsyncApiTask(Method.SOURCE_DEACTIVATE.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return apiService.deactivateSource();
            }
        }.execute();
    }

    /**
     * Signs in with username and password; the two Twitter arguments are passed as null.
     */
    public void signIn(final String username, final String password) {
        // false marks the SignInEvent as a sign-in rather than an account creation.
        new SignInTask(Method.SOURCE_LINK, false) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.linkSource(username, password, null, null);
            }
        }.execute();
    }

    /**
     * Signs in with a Twitter token and secret; the username and password arguments are passed as
     * null.
     */
    public void signInTwitter(final String token, final String secret) {
        new SignInTask(Method.SOURCE_LINK, false) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.linkSource(null, null, token, secret);
            }
        }.execute();
    }

    /**
     * Creates a password account and links the signing source to it; true marks the SignInEvent as
     * an account creation, and a 422 answer carries the field errors.
     */
    public void createAccount(final String username, final String password, final String email) {
        new SignInTask(Method.ACCOUNT_CREATE, true) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.createAccount(username, password, email, null, null);
            }
        }.execute();
    }

    /**
     * Creates an account tied to a Twitter token and secret; password and email are passed as
     * null.
     */
    public void createTwitterAccount(final String username, final String token, final String secret) {
        new SignInTask(Method.ACCOUNT_CREATE, true) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.createAccount(username, null, null, token, secret);
            }
        }.execute();
    }

    /**
     * Refreshes the signed-in user, the regions and the channels the user may record to.
     */
    public void getUserStatus() {
        // The user is kept in a task field because onResult parses it in the background and
        // onMainThreadResult posts it afterwards.
        new AsyncApiTask(Method.USER_STATUS.getUrl()) {
            private User mUser;

            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getUserStatus();
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                Body body = parseBody(result);
                mUser = body.getUser();
                // The user goes to EvdetecApp and the regions to SharedPrefs before the event is
                // posted, so handlers read fresh data.
                EvdetecApp.saveUser(mUser);
                SharedPrefs.getInstance().setRegions(body.getRegions());
                // Only id, title and recording limit of each channel are kept, as
                // UserMembershipChannel entries that replace the stored list in SharedPrefs.
                ArrayList<UserMembershipChannel> membershipChannels = new ArrayList<>(body.getChannels().size());
                for (Channel channel : body.getChannels()) {
                    membershipChannels.add(new UserMembershipChannel(channel.getId(), channel.getTitle(), channel.getRecordingLimit()));
                }
                SharedPrefs.getInstance().setUserMembershipChannels(membershipChannels);
            }

            @Override
            public void onMainThreadResult(Response result) {
                // A null result means no response was parsed, so no UpdateUserEvent is posted and
                // mUser is not read.
                if (result != null) {
                    UpdateUserEvent<User> event = new UpdateUserEvent<>();
                    event.setResult(mUser);
                    EventBus.getDefault().post(event);
                }
            }
        }.execute();
    }

    /**
     * Updates the profile field shown in the view fieldResId, or the avatar (a JPEG) for
     * R.id.avatar.
     */
    public void updateProfile(final int fieldResId, final String value, final byte[] image, final String imageName) {
        // The task URL, which decides the key AsyncApiTask works with, depends on the field: the
        // avatar goes to PROFILE_AVATAR, every other field to PROFILE_UPDATE.
        new AsyncApiTask(fieldResId == R.id.avatar ? Method.PROFILE_AVATAR.getUrl() : Method.PROFILE_UPDATE.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                if (fieldResId == R.id.avatar) {
                    // The byte array is wrapped so the multipart "avatar" part carries imageName
                    // as its file name along with the image/jpeg type.
                    return mApiService.updateAvatar(new TypedByteArray("image/jpeg", image) {
                        @Override
                        public String fileName() {
                            return imageName;
                        }
                    });
                }
                // Sends exactly one form field: getProfileField maps the view id to its API name,
                // e.g. R.id.name becomes "full_name", and an unknown id throws
                // IllegalArgumentException from doApiCall.
                return mApiService.updateProfile(Collections.singletonMap(getProfileField(fieldResId), value));
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                Body body = parseBody(result);
                EvdetecApp.saveUser(body.getUser());
                // Regions are replaced only when the response includes them, so a reply without
                // "regions" leaves the stored list as it was.
                if (body.getRegions() != null) {
                    SharedPrefs.getInstance().setRegions(body.getRegions());
                }
                UpdateProfileEvent<User> event = new UpdateProfileEvent<>();
                // The view id goes with the event so the screen can tell which field was saved.
                event.setRedId(fieldResId);
                event.setResult(body.getUser());
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }
    //endregion

    //region Categories and recommendations
    public void retrieveCategories() {
        // Keyed by the CATEGORIES URL, under which the ETag is looked up and sent as
        // If-None-Match.
        new AsyncApiTask(Method.CATEGORIES.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getCategories(getETag(apiMethodUrl));
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // The body of this call is a bare array, so it is read straight into Categories
                // rather than through parseBody.
                Categories categories = fromJson(GsonUtils.GsonImage(), result, Categories.class);
                // Stores every category returned; the sticky event only signals that the provider
                // holds them.
                ApiDataType.saveToDB(Arrays.asList(categories.getCategories()), CategoriesProvider.CONTENT_URI);
                EventBus.getDefault().postSticky(new RetrieveCategoriesEvent());
            }
        }.execute();
    }

    /**
     * Fetches the signed-in user's favourited categories and marks exactly those as selected
     * through saveFavouritedCategories.
     */
    public void retrieveFavouritedCategories() {
        new AsyncApiTask(Method.FAVOURITED_CATEGORIES.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getFavouritedCategories();
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                saveFavouritedCategories(fromJson(GsonUtils.GsonImage(), result, Categories.class).getCategories());
            }
        }.execute();
    }

    /**
     * Replaces the server's favourites with these ids, sent as one comma-separated field: [3, 5,
     * 12] becomes "3,5,12".
     */
    public void sendSelectedCategories(final ArrayList<Long> categoryIds) {
        new AsyncApiTask(Method.FAVOURITED_CATEGORIES.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // No onResult: the local selection is not changed here, and the outcome goes out
                // through the RecommendedFollowsEvent given to executeWithCustomEventBus.
                return mApiService.sendFavouritedCategories(TextUtils.join(",", categoryIds));
            }
        }.executeWithCustomEventBus(true, new RecommendedFollowsEvent<Response>());
    }

    /**
     * Asks for the channels recommended for the given categories, sent comma-separated, and
     * reports through the same event type as sendSelectedCategories.
     */
    public void retrieveRecommendedFollows(final ArrayList<Long> categoryIds) {
        new AsyncApiTask(Method.RECOMMENDED_FOLLOWS.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getRecommendedFollows(TextUtils.join(",", categoryIds));
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                ArrayList<Channel> channels = parseBody(result).getChannels();
                // Each channel is flagged as recommended before saving, so the rows written
                // through ALL_RECOMMENDED_CHANNELS carry the flag.
                for (Channel channel : channels) {
                    channel.setRecommended(true);
                }
                ApiDataType.saveToDB(channels, Uri.withAppendedPath(ChannelsProvider.CONTENT_URI,
                        ChannelsProvider.PathSegment.ALL_RECOMMENDED_CHANNELS));
            }
        }.executeWithCustomEventBus(true, new RecommendedFollowsEvent<Response>());
    }

    /**
     * The channels are not stored; they travel only in the sticky event.
     */
    public void retrieveRecommendedChannelsForCategory(final long categoryId) {
        new AsyncApiTask(Method.CATEGORY_RECOMMENDED_CHANNELS.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getCategoryRecommendedChannels(categoryId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                RetrieveCategoryRecommendedEvent event = new RetrieveCategoryRecommendedEvent();
                // Copied into a new ArrayList of ApiDataType because that is the element type the
                // event carries.
                event.setResult(new ArrayList<ApiDataType>(parseBody(result).getChannels()));
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }
    //endregion

    //region Home
    /**
     * The promos are kept in SharedPrefs before the event is posted: Android Auto plays them from
     * there.
     */
    public void retrievePromoItems(final int max, final boolean forAndroidAuto) {
        // The promos are kept in a task field so onMainThreadResult can post the list parsed in
        // the background.
        new AsyncApiTask(Method.PROMOS.getUrl()) {
            private ArrayList<HomeScreenPost> mPromos;

            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getPromos(max);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // Read into Promos because this body is a bare array of home screen posts.
                mPromos = fromJson(GsonUtils.GsonImage(), result, Promos.class).getPromos();
                SharedPrefs.getInstance().setPromos(mPromos);
            }

            @Override
            public void onMainThreadResult(Response result) {
                if (result != null) {
                    // forAndroidAuto picks the RetrievePromosEventForAA subclass so Android Auto
                    // handlers and phone screens can tell their answers apart; both are posted
                    // non-sticky.
                    RetrievePromosEvent event = forAndroidAuto ? new RetrievePromosEventForAA() : new RetrievePromosEvent();
                    event.setResult(mPromos);
                    EventBus.getDefault().post(event);
                }
            }
        }.execute();
    }

    /**
     * Same flow as retrievePromoItems: the recommendations share the promo JSON shape, are kept in
     * SharedPrefs and then posted non-sticky.
     */
    public void retrieveRecommendedItems(final int max) {
        new AsyncApiTask(Method.RECOMMENDATIONS.getUrl()) {
            private ArrayList<HomeScreenPost> mRecommendations;

            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getRecommendations(max);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                mRecommendations = fromJson(GsonUtils.GsonImage(), result, Promos.class).getPromos();
                SharedPrefs.getInstance().setRecommendations(mRecommendations);
            }

            @Override
            public void onMainThreadResult(Response result) {
                if (result != null) {
                    RetrieveRecommendationsEvent event = new RetrieveRecommendationsEvent();
                    event.setResult(mRecommendations);
                    EventBus.getDefault().post(event);
                }
            }
        }.execute();
    }
    //endregion

    //region Audio clips
    /**
     * Stored through AudioClipsProvider/followed, the one URI that writes the followed flag and
     * position; page 1 also unflags the clips that are no longer followed.
     */
    public void retrieveFollowedPosts(final int page, final int perPage) {
        // The page number goes to AsyncApiTask too, so each page is handled separately.
        new AsyncApiTask(Method.FOLLOWED_AUDIO_CLIPS.getUrl(), page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // Each page has its own ETag entry, keyed by the method URL plus "?" and the page
                // number, so the ETag of page 1 is never sent for page 2.
                return mApiService.getFollowedAudioClips(page, perPage, getETag(apiMethodUrl + "?" + page));
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                ArrayList<AudioClip> audioClips = parseBody(result).getAudioClips();
                for (int i = 0; i < audioClips.size(); i++) {
                    audioClips.get(i).setIsFollowed(true);
                    // Positions run across pages: with perPage 20, the first clip of page 3 gets
                    // (3 - 1) * 20 + 0 = 40.
                    audioClips.get(i).setFollowedPosition((page - 1) * perPage + i);
                }
                Uri uri = Uri.withAppendedPath(AudioClipsProvider.CONTENT_URI, AudioClipsProvider.PathSegment.FOLLOWED);
                ApiDataType.saveToDB(audioClips, uri);
                // Only page 1 clears the flag, using the clips of that page; later pages only add
                // flags, so clips that left the list stay unflagged once page 1 is fetched again.
                if (page == 1) {
                    clearListFlag(uri, AudioClipsTable.Field.IS_FOLLOWED.getName(), audioClips);
                }
            }
        }.execute();
    }

    /**
     * Same flow as retrieveFollowedPosts, for the trending list, the trending flag and trending
     * positions.
     */
    public void retrieveTrendingPosts(final int page, final int perPage) {
        new AsyncApiTask(Method.TRENDING_AUDIO_CLIPS.getUrl(), page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getTrendingAudioClips(page, perPage, getETag(apiMethodUrl + "?" + page));
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                ArrayList<AudioClip> audioClips = parseBody(result).getAudioClips();
                for (int i = 0; i < audioClips.size(); i++) {
                    audioClips.get(i).setIsTrending(true);
                    // With perPage 10, the fifth clip of page 2 gets (2 - 1) * 10 + 4 = 14.
                    audioClips.get(i).setTrendingPosition((page - 1) * perPage + i);
                }
                Uri uri = Uri.withAppendedPath(AudioClipsProvider.CONTENT_URI, AudioClipsProvider.PathSegment.TRENDING);
                ApiDataType.saveToDB(audioClips, uri);
                if (page == 1) {
                    clearListFlag(uri, AudioClipsTable.Field.IS_TRENDING.getName(), audioClips);
                }
            }
        }.execute();
    }

    /**
     * The requestId is echoed in the RetrieveAudioClipsEvent so the screen that asked can tell its
     * clips from another request's.
     */
    public void retrieveTrendingCategoryAudioClips(final long categoryId, final int page, final int perPage, final long requestId) {
        new AudioClipsTask(Method.CATEGORY_TRENDING_AUDIO_CLIPS, requestId, page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getCategoryTrendingAudioClips(categoryId, page, perPage);
            }
        }.execute();
    }

    public void retrieveLatestCategoryAudioClips(final long categoryId, final int page, final int perPage, final long requestId) {
        new AudioClipsTask(Method.CATEGORY_LATEST_AUDIO_CLIPS, requestId, page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getCategoryLatestAudioClips(categoryId, page, perPage);
            }
        }.execute();
    }

    /**
     * Channel clip lists always use request id 0.
     */
    public void retrieveChannelAudioClips(final long channelId, final int page, final int perPage) {
        new AudioClipsTask(Method.CHANNEL_AUDIO_CLIPS, 0, page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getChannelAudioClips(channelId, page, perPage);
            }
        }.execute();
    }

    public void retrieveUserFavourites(final long userId, final int page, final int perPage, final long requestId) {
        new AudioClipsTask(Method.USER_FAVOURITES, requestId, page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getUserFavourites(userId, page, perPage);
            }
        }.execute();
    }

    /**
     * featured true limits the search to featured clips; results come back as a
     * RetrieveAudioClipsEvent like the other clip lists.
     */
    public void retrieveSearchResultsForAudioClips(final String term, final long requestId, final boolean featured, final int page, final int perPage) {
        new AudioClipsTask(Method.SEARCH_AUDIO_CLIPS, requestId, page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.searchAudioClips(term, featured, page, perPage);
            }
        }.execute();
    }

    /**
     * Stored through AudioClipsProvider/user/userId, the URI its loader watches.
     */
    public void retrieveUserAudioClips(final long userId, final int page, final int perPage) {
        // Each page is saved through the per-user URI built by getUserAudioClipsUri; nothing is
        // posted.
        new AsyncApiTask(Method.USER_AUDIO_CLIPS.getUrl(), page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getUserAudioClips(userId, page, perPage);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                ApiDataType.saveToDB(parseBody(result).getAudioClips(), getUserAudioClipsUri(userId));
            }
        }.execute();
    }

    /**
     * Only the signed-in user's own clips can be deleted, so their list is the one notified.
     */
    public void deleteAudioClip(final long audioClipId) {
        // Keyed by the AUDIO_CLIP URL, the same key retrieveAudioClip uses.
        new AsyncApiTask(Method.AUDIO_CLIP.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.deleteAudioClip(audioClipId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // The row is deleted through the signed-in user's list URI, with the clip id as
                // the only selection argument.
                mContext.getContentResolver().delete(getUserAudioClipsUri(EvdetecApp.getUser_2().getId()),
                        AudioClipsTable.Field.ID.getName() + "=?", new String[]{String.valueOf(audioClipId)});
            }
        }.execute();
    }

    /**
     * Refreshes the clip with its images.
     */
    public void retrieveAudioClip(long audioClipId) {
        retrieveAudioClip(audioClipId, false);
    }

    /**
     * Refreshes the clip's row. With ignoreImages the stored image URLs are kept.
     */
    public void retrieveAudioClip(final long audioClipId, final boolean ignoreImages) {
        new AsyncApiTask(Method.AUDIO_CLIP.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getAudioClip(audioClipId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                AudioClip audioClip = parseBody(result).getAudioClip();
                // The clip's own URI, used for saving in the normal case and only for the change
                // notice when images are ignored.
                Uri audioClipUri = ContentUris.withAppendedId(AudioClipsProvider.CONTENT_URI, audioClipId);
                if (ignoreImages) {
                    // Saving through the IGNORE_IMAGES segment writes the clip without its image
                    // fields.
                    ApiDataType.saveToDBSingle(audioClip, Uri.withAppendedPath(AudioClipsProvider.CONTENT_URI,
                            AudioClipsProvider.PathSegment.IGNORE_IMAGES));
                    // The ignore_images notification does not reach the clip's own URI.
                    mContext.getContentResolver().notifyChange(audioClipUri, null);
                } else {
                    ApiDataType.saveToDBSingle(audioClip, audioClipUri);
                }
            }
        }.execute();
    }

    /**
     * Reports that playback of the clip started, with UTC and local times as the caller formatted
     * them; nothing is stored or posted.
     */
    public void reportStartPlayPost(final long audioClipId, final String utcDateTime, final String localDateTime) {
        new AsyncApiTask(Method.AUDIO_CLIP_PLAYS.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.reportPlay(audioClipId, utcDateTime, localDateTime);
            }
        }.execute();
    }

    /**
     * Reports listened time for the clip; like reportStartPlayPost, the response is not read.
     */
    public void reportTimePlayed(final long audioClipId, final String utcDateTime, final String localDateTime) {
        new AsyncApiTask(Method.AUDIO_CLIP_LISTENS.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.reportListen(audioClipId, utcDateTime, localDateTime);
            }
        }.execute();
    }

    public void retrieveEmbedCode(final long audioClipId) {
        new AsyncApiTask(Method.AUDIO_CLIP_EMBED.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getEmbedCode(audioClipId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // The "body" object is taken out of the envelope first and read as EmbedCode,
                // which holds only the html.
                JsonObject body = new JsonParser().parse(getJson(result)).getAsJsonObject().getAsJsonObject("body");
                EmbedEvent<String> event = new EmbedEvent<>();
                event.setResult(GsonUtils.GsonImage().fromJson(body, EmbedCode.class).getHtml());
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }

    /**
     * Adds the clip to the user's favourites; the returned clip is not read or stored here.
     */
    public void addToFavourites(final long audioClipId) {
        new AsyncApiTask(Method.AUDIO_CLIP_FAVOURITE.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.addToFavourites(audioClipId);
            }
        }.execute();
    }

    public void removeFromFavourites(final long audioClipId) {
        new AsyncApiTask(Method.AUDIO_CLIP_FAVOURITE.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.removeFromFavourites(audioClipId);
            }
        }.execute();
    }

    /**
     * The comment calls return the Retrofit Observable directly, so they bypass AsyncApiTask: the
     * caller subscribes, and nothing is stored or posted. The same SourceSigner still signs them.
     */
    public Observable<com.evdetec.api.datatype.Response> retrievePostComments(long audioClipId, int page) {
        return mApiService.getComments(audioClipId, page);
    }

    public Observable<Response> postComment(long audioClipId, String text) {
        return mApiService.postComment(audioClipId, text);
    }

    public Observable<Response> deleteComment(long audioClipId, long commentId) {
        return mApiService.deleteComment(audioClipId, commentId);
    }

    /**
     * Uploads the draft as the user's own post, so no channel_id is sent.
     */
    public void uploadDraftPost(DraftAudioClip draftAudioClip, String location) {
        uploadDraftPost(draftAudioClip, location, null);
    }

    /**
     * Uploads the draft into the channel the draft targets; its id is sent as the channel_id text
     * part.
     */
    public void uploadDraftPostToChannel(DraftAudioClip draftAudioClip, String location) {
        uploadDraftPost(draftAudioClip, location, String.valueOf(draftAudioClip.getChannelTargetId()));
    }
    //endregion

    //region Channels and follows
    public void retrieveChannel(final long channelId) {
        // The channel is kept in a task field and posted non-sticky from the main thread; it is
        // not stored.
        new AsyncApiTask(Method.CHANNEL.getUrl()) {
            private Channel mChannel;

            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getChannel(channelId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                mChannel = parseBody(result).getChannel();
            }

            @Override
            public void onMainThreadResult(Response result) {
                if (result != null) {
                    UpdateChannelEvent event = new UpdateChannelEvent();
                    event.setResult(mChannel);
                    EventBus.getDefault().post(event);
                }
            }
        }.execute();
    }

    /**
     * Each page of child channels is posted sticky as it arrives; nothing is stored.
     */
    public void retrieveChannelChildChannels(final long channelId, final int page, final int perPage) {
        new AsyncApiTask(Method.CHANNEL_CHANNELS.getUrl(), page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getChannelChannels(channelId, page, perPage);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                RetrieveChannelsEvent event = new RetrieveChannelsEvent();
                event.setResult(parseBody(result).getChannels());
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }

    /**
     * The playlists of a channel are not the local user's, so PlaylistsProvider is left alone.
     */
    public void retrieveChannelPlaylists(final long channelId) {
        new AsyncApiTask(Method.CHANNEL_PLAYLISTS.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getChannelPlaylists(channelId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                RetrievePlaylistsEvent event = new RetrievePlaylistsEvent();
                // Playlist bodies are read with the playlist Gson, which handles the "playlist"
                // key and its nested parts.
                event.setResult(parsePlaylistBody(result).getPlaylists());
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }

    /**
     * Follows the channel; on success FollowingTask stores the returned channel and its follows
     * row.
     */
    public void createFollowing(final long channelId) {
        new FollowingTask(Method.CHANNEL_FOLLOW, channelId, FollowsTable.TYPE_CHANNEL, true) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.createChannelFollowing(channelId);
            }
        }.execute();
    }

    /**
     * Unfollows the channel; on success FollowingTask deletes its follows row.
     */
    public void deleteChannelFollowing(final long channelId) {
        new FollowingTask(Method.CHANNEL_FOLLOW, channelId, FollowsTable.TYPE_CHANNEL, false) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.deleteChannelFollowing(channelId);
            }
        }.execute();
    }

    /**
     * Follows the user; on success FollowingTask stores the returned user and its follows row.
     */
    public void createUserFollowing(final long userId) {
        new FollowingTask(Method.USER_FOLLOW, userId, FollowsTable.TYPE_USER, true) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.createUserFollowing(userId);
            }
        }.execute();
    }

    /**
     * Unfollows the user; on success FollowingTask deletes its follows row.
     */
    public void deleteUserFollowing(final long userId) {
        new FollowingTask(Method.USER_FOLLOW, userId, FollowsTable.TYPE_USER, false) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.deleteUserFollowing(userId);
            }
        }.execute();
    }

    /**
     * Follows the channels of the list that are selected.
     */
    public void createFollowings(ArrayList<Channel> channels) {
        // Ids are collected on the calling thread, before the task starts, so later changes to the
        // selection do not affect the request.
        final ArrayList<Long> channelIds = new ArrayList<>(channels.size());
        for (Channel channel : channels) {
            if (channel.isSelected()) {
                channelIds.add(channel.getId());
            }
        }
        new AsyncApiTask(Method.CHANNELS_FOLLOW.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // All selected ids go in one comma-separated field; the result goes out through
                // CreateRecommendedFollowsEvent.
                return mApiService.createChannelFollowings(TextUtils.join(",", channelIds));
            }
        }.executeWithCustomEventBus(true, new CreateRecommendedFollowsEvent<Response>());
    }

    public void retrieveIFollowAUser(final long userId) {
        // Keyed by the USER_FOLLOW URL; the parsed users are kept in a task field for the
        // main-thread post.
        new AsyncApiTask(Method.USER_FOLLOW.getUrl()) {
            private ArrayList<User> mUsers;

            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getUserFollow(userId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                mUsers = parseBody(result).getUsers();
            }

            @Override
            public void onMainThreadResult(Response result) {
                if (result != null) {
                    IFollowAUserEvent event = new IFollowAUserEvent();
                    // The user id goes with the event so the handler can match the answer to the
                    // user it asked about.
                    event.setUserId(userId);
                    event.setResult(mUsers);
                    EventBus.getDefault().post(event);
                }
            }
        }.execute();
    }

    /**
     * Stores the followed users and channels and their follows rows, which FollowsProvider joins.
     */
    public void retrieveChannelAndUserFollowings(final int page, final int perPage) {
        new AsyncApiTask(Method.FOLLOWS.getUrl(), page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // Paged with its own ETag per page, keyed the same way as the followed and
                // trending clip lists.
                return mApiService.getFollowings(page, perPage, getETag(apiMethodUrl + "?" + page));
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // parseFollows returns User or Channel objects according to each element's "type",
                // and instanceof picks the follows row type for each.
                ArrayList<ApiDataType> follows = parseFollows(result);
                for (ApiDataType follow : follows) {
                    saveFollow(follow, follow instanceof User ? FollowsTable.TYPE_USER : FollowsTable.TYPE_CHANNEL);
                }
                RetrieveFollowingsEvent event = new RetrieveFollowingsEvent();
                event.setResult(follows);
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }

    /**
     * Followers of any user are posted, not stored, through UserFollowsErsTask.
     */
    public void retrieveUserFollowers(final long userId, final int page, final int perPage) {
        new UserFollowsErsTask(Method.USER_FOLLOWERS, page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getUserFollowers(userId, page, perPage);
            }
        }.execute();
    }

    /**
     * Followings of any user are posted, not stored, through UserFollowsErsTask.
     */
    public void retrieveUserFollowings(final long userId, final int page, final int perPage) {
        new UserFollowsErsTask(Method.USER_FOLLOWINGS, page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getUserFollowings(userId, page, perPage);
            }
        }.execute();
    }

    public void retrieveUser(final long userId) {
        new AsyncApiTask(Method.USER.getUrl()) {
            private User mUser;

            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.getUser(userId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // The user is saved to UsersProvider before the event is posted, so a screen
                // reading the provider sees the same data.
                mUser = parseBody(result).getUser();
                ApiDataType.saveToDBSingle(mUser, UsersProvider.CONTENT_URI);
            }

            @Override
            public void onMainThreadResult(Response result) {
                if (result != null) {
                    UpdateUserEvent<User> event = new UpdateUserEvent<>();
                    event.setResult(mUser);
                    EventBus.getDefault().post(event);
                }
            }
        }.execute();
    }
    //endregion

    //region Playlists
    /**
     * The local user's playlists replace the rows of PlaylistsProvider; another user's arrive as
     * RetrievePlaylistsEvent.
     */
    public void retrievePlaylists(final long userId, final boolean isLocalUser) {
        new AsyncApiTask(Method.USER_PLAYLISTS.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // Only the local user's request carries the stored ETag; another user's playlists
                // are not kept locally, so no ETag is sent.
                return mApiService.getUserPlaylists(userId, isLocalUser ? getETag(apiMethodUrl) : null);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                ArrayList<Playlist> playlists = parsePlaylistBody(result).getPlaylists();
                if (isLocalUser) {
                    // All stored playlists are deleted before the new list is saved, so playlists
                    // deleted elsewhere do not linger.
                    mContext.getContentResolver().delete(PlaylistsProvider.CONTENT_URI, null, null);
                    ApiDataType.saveToDB(playlists, PlaylistsProvider.CONTENT_URI);
                } else {
                    RetrievePlaylistsEvent event = new RetrievePlaylistsEvent();
                    event.setResult(playlists);
                    EventBus.getDefault().postSticky(event);
                }
            }
        }.execute();
    }

    /**
     * Creates a playlist; PlaylistTask stores the returned playlist.
     */
    public void createPlaylist(final String title) {
        new PlaylistTask(Method.PLAYLISTS) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.createPlaylist(title);
            }
        }.execute();
    }

    /**
     * Renames a playlist; PlaylistTask stores the returned playlist.
     */
    public void updatePlaylist(final long playlistId, final String title) {
        new PlaylistTask(Method.PLAYLIST) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.updatePlaylist(playlistId, title);
            }
        }.execute();
    }

    public void deletePlaylist(final long playlistId) {
        new AsyncApiTask(Method.PLAYLIST.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.deletePlaylist(playlistId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // The local row is removed only after the server accepts the delete, matched by
                // playlist id.
                mContext.getContentResolver().delete(PlaylistsProvider.CONTENT_URI,
                        PlaylistsTable.Field.ID.getName() + "=?", new String[]{String.valueOf(playlistId)});
            }
        }.execute();
    }

    /**
     * For the owner the page is stored (clips, memberships, playlist row) and the screen re-reads
     * it on RetrievePlaylistClipsFinishedEvent; other users get the memberships in
     * RetrievePlaylistEvent first.
     */
    public void retrievePlaylistClips(final long playlistId, final boolean isLocalUser, final int page) {
        new AsyncApiTask(Method.PLAYLIST.getUrl(), page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // Always asks for PLAYLIST_PAGE_SIZE memberships, whatever the page.
                return mApiService.getPlaylist(playlistId, page, PLAYLIST_PAGE_SIZE);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                Playlist playlist = parsePlaylistBody(result).getPlaylist();
                ArrayList<Membership> memberships = playlist.getMemberships();
                if (isLocalUser) {
                    ArrayList<AudioClip> audioClips = new ArrayList<>(memberships.size());
                    for (Membership membership : memberships) {
                        // Each membership is tagged with the playlist id before saving, so its row
                        // is tied to this playlist.
                        membership.setPlaylistId(playlistId);
                        audioClips.add(membership.getAudioClip());
                    }
                    // The clips are saved first, then the memberships that refer to them, then the
                    // playlist row itself.
                    ApiDataType.saveToDB(audioClips, AudioClipsProvider.CONTENT_URI);
                    ApiDataType.saveToDB(memberships, MembershipsProvider.CONTENT_URI);
                    ApiDataType.saveToDBSingle(playlist, PlaylistsProvider.CONTENT_URI);
                } else {
                    RetrievePlaylistEvent<ArrayList<Membership>> event = new RetrievePlaylistEvent<>();
                    event.setResult(memberships);
                    EventBus.getDefault().postSticky(event);
                }
                // Posted for owners and other users alike, after the page has been stored or
                // posted.
                EventBus.getDefault().postSticky(new RetrievePlaylistClipsFinishedEvent());
            }
        }.execute();
    }

    /**
     * A single clip id is sent as-is, since one id needs no joining.
     */
    public void addClipToPlaylist(long audioClipId, long playlistId) {
        addClipsToPlaylist(String.valueOf(audioClipId), playlistId);
    }

    public void addManyClipsToPlaylist(ArrayList<AudioClip> audioClips, long playlistId) {
        ArrayList<Long> audioClipIds = new ArrayList<>(audioClips.size());
        for (AudioClip audioClip : audioClips) {
            audioClipIds.add(audioClip.getId());
        }
        addClipsToPlaylist(TextUtils.join(",", audioClipIds), playlistId);
    }

    /**
     * The clip ids are taken from the memberships of another playlist, in their list order.
     */
    public void addClipsToPlaylistFromPlaylist(ArrayList<Membership> memberships, long playlistId) {
        ArrayList<Long> audioClipIds = new ArrayList<>(memberships.size());
        for (Membership membership : memberships) {
            audioClipIds.add(membership.getAudioClipId());
        }
        addClipsToPlaylist(TextUtils.join(",", audioClipIds), playlistId);
    }

    /**
     * Wraps the single membership id in a list so it takes the same path as a bulk delete.
     */
    public void deleteAudioClipFromPlaylist(long playlistId, long membershipId) {
        deleteMemberships(playlistId, Collections.singletonList(membershipId));
    }

    public void deleteAudioClipsFromPlaylist(long playlistId, ArrayList<Membership> memberships) {
        ArrayList<Long> membershipIds = new ArrayList<>(memberships.size());
        for (Membership membership : memberships) {
            membershipIds.add(membership.getId());
        }
        deleteMemberships(playlistId, membershipIds);
    }

    /**
     * newPosition is 1-based.
     */
    public void updateAudioClipFromPlaylist(final long playlistId, final long membershipId, final int newPosition) {
        // Only the server's order changes here; the local memberships are not updated, and
        // PlaylistReorderedEvent is posted non-sticky.
        new AsyncApiTask(Method.PLAYLIST_MEMBERSHIP.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.updateMembership(playlistId, membershipId, newPosition);
            }

            @Override
            public void onMainThreadResult(Response result) {
                if (result != null) {
                    EventBus.getDefault().post(new PlaylistReorderedEvent());
                }
            }
        }.execute();
    }
    //endregion

    //region Search
    /**
     * Page 1 answers the search screen (FirstSearchResultsForChannels), later pages its list.
     */
    public void retrieveSearchResultsForChannels(final String term, final int page, final int perPage) {
        new AsyncApiTask(Method.SEARCH_CHANNELS.getUrl(), page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.searchChannels(term, page, perPage);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                Body body = parseBody(result);
                // The results come with search hints, kept as the search screen's suggestions.
                ApiDataType.saveToDB(body.getSearchSuggestions(), SearchSuggestionsProvider.CONTENT_URI);
                // Page 1 picks FirstSearchResultsForChannels and later pages
                // SearchResultsForChannels, so the screen can start a new list or extend one; both
                // are posted sticky.
                BaseEvent<ArrayList<Channel>> event = page == 1 ? new FirstSearchResultsForChannels() : new SearchResultsForChannels();
                event.setResult(body.getChannels());
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }

    /**
     * Same flow as retrieveSearchResultsForChannels, for users: suggestions are stored, and the
     * event type depends on whether this is page 1.
     */
    public void retrieveSearchResultsForUsers(final String term, final int page, final int perPage) {
        new AsyncApiTask(Method.SEARCH_USERS.getUrl(), page) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.searchUsers(term, page, perPage);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                Body body = parseBody(result);
                // The results come with search hints, kept as the search screen's suggestions.
                ApiDataType.saveToDB(body.getSearchSuggestions(), SearchSuggestionsProvider.CONTENT_URI);
                BaseEvent<ArrayList<User>> event = page == 1 ? new FirstSearchResultsForUsers() : new SearchResultsForUsers();
                event.setResult(body.getUsers());
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }
    //endregion

    //region Tasks shared by several calls
    /**
     * Signs the user in from a SOURCE_LINK or ACCOUNT_CREATE response, stores the favourited
     * categories it carries and posts SignInEvent with their number.
     */
    private abstract class SignInTask extends AsyncApiTask {
        /**
         * Carried into SignInEvent so handlers can tell account creation from sign-in.
         */
        private final boolean mIsCreateAccount;

        SignInTask(Method method, boolean isCreateAccount) {
            super(method.getUrl());
            mIsCreateAccount = isCreateAccount;
        }

        @Override
        public void onResult(Response result, String apiMethodUrl) {
            // Sign-in and account creation answer with the same body shape, so one onResult covers
            // both.
            Body body = parseBody(result);
            EvdetecApp.signIn(body.getUser());
            SharedPrefs.getInstance().setLastLoggedUserName(body.getUser().getUsername());
            // The categories in the body are marked as the user's selection, and their count goes
            // into SignInEvent.
            int selectedCategories = saveFavouritedCategories(body.mCategories);
            // Category onboarding, which may come next, skips itself when its first load finds no
            // categories stored, so they are stored before it opens.
            ApiDataType.saveToDB(Arrays.asList(fromJson(GsonUtils.GsonImage(), mApiService.getCategories(null),
                    Categories.class).getCategories()), CategoriesProvider.CONTENT_URI);
            // Posted last, after the user, the last user name and both category sets are stored.
            EventBus.getDefault().postSticky(new SignInEvent(mIsCreateAccount, selectedCategories));
        }
    }

    /**
     * Posts the clips of the response as a sticky RetrieveAudioClipsEvent with the caller's
     * request id, on the main thread, where a listening page takes it at once. A page asks for
     * its next page before it listens, so a later page's clips join those of the same request
     * still waiting, and the page gets every page when it starts listening.
     */
    private abstract class AudioClipsTask extends AsyncApiTask {
        /**
         * Echoed in the posted event and compared with the waiting sticky event before pages are
         * merged.
         */
        private final long mRequestId;
        private final int mPage;
        private ArrayList<AudioClip> mAudioClips;

        AudioClipsTask(Method method, long requestId, int page) {
            super(method.getUrl(), page);
            mRequestId = requestId;
            mPage = page;
        }

        @Override
        public void onResult(Response result, String apiMethodUrl) {
            // Parsed in the background and kept for onMainThreadResult, where the merge with
            // earlier pages happens.
            mAudioClips = parseBody(result).getAudioClips();
        }

        @Override
        public void onMainThreadResult(Response result) {
            if (result != null) {
                // getStickyEvent gives the latest RetrieveAudioClipsEvent still held, whichever
                // request posted it.
                RetrieveAudioClipsEvent waiting = EventBus.getDefault().getStickyEvent(RetrieveAudioClipsEvent.class);
                // Clips are merged only for a later page of the same request: if page 2 of request
                // 5 arrives while a sticky event for request 5 holds 20 clips, those 20 go in
                // front of page 2's clips.
                if (mPage > 1 && waiting != null && waiting.getId() == mRequestId) {
                    mAudioClips.addAll(0, waiting.getResult());
                }
                RetrieveAudioClipsEvent event = new RetrieveAudioClipsEvent();
                event.setId(mRequestId);
                event.setResult(mAudioClips);
                // postSticky replaces the earlier sticky RetrieveAudioClipsEvent, so the merged
                // list is the one a listener receives.
                EventBus.getDefault().postSticky(event);
            }
        }
    }

    /**
     * Follows or unfollows a channel or a user, keeps the follows table in step and posts
     * UpdateChannelFollowingEvent or UpdateUserFollowingEvent.
     */
    private abstract class FollowingTask extends AsyncApiTask {
        /**
         * The id of the user or channel, used in the unfollow delete and carried in the event.
         */
        private final long mId;
        private final String mType;
        private final boolean mIsFollowing;

        FollowingTask(Method method, long id, String type, boolean isFollowing) {
            super(method.getUrl());
            mId = id;
            mType = type;
            mIsFollowing = isFollowing;
        }

        @Override
        public void onResult(Response result, String apiMethodUrl) {
            // Following stores the user or channel returned and its follows row; unfollowing
            // deletes the row matched by both id and type.
            if (mIsFollowing) {
                Body body = parseBody(result);
                // mType decides which part of the body is read: the user for TYPE_USER, otherwise
                // the channel.
                saveFollow(FollowsTable.TYPE_USER.equals(mType) ? body.getUser() : body.getChannel(), mType);
            } else {
                mContext.getContentResolver().delete(FollowsProvider.CONTENT_URI,
                        FollowsTable.Field.ID.getName() + "=? AND " + FollowsTable.Field.TYPE.getName() + "=?",
                        new String[]{String.valueOf(mId), mType});
            }
        }

        @Override
        public void onMainThreadResult(Response result) {
            // The event carries the id and the new following state, and is posted non-sticky.
            if (result != null) {
                if (FollowsTable.TYPE_USER.equals(mType)) {
                    UpdateUserFollowingEvent event = new UpdateUserFollowingEvent();
                    event.setResult(mId);
                    event.setIsFollowing(mIsFollowing);
                    EventBus.getDefault().post(event);
                } else {
                    UpdateChannelFollowingEvent event = new UpdateChannelFollowingEvent();
                    event.setResult(mId);
                    event.setIsFollowing(mIsFollowing);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * Posts a page of a user's followers or followings, a bare array of users and channels, as a
     * sticky RetrieveUserFollowsErsEvent; nothing is stored.
     */
    private abstract class UserFollowsErsTask extends AsyncApiTask {
        UserFollowsErsTask(Method method, int page) {
            super(method.getUrl(), page);
        }

        @Override
        public void onResult(Response result, String apiMethodUrl) {
            RetrieveUserFollowsErsEvent<ArrayList<ApiDataType>> event = new RetrieveUserFollowsErsEvent<>();
            event.setResult(parseFollows(result));
            EventBus.getDefault().postSticky(event);
        }
    }

    /**
     * Stores the created or renamed playlist of the response in PlaylistsProvider.
     */
    private abstract class PlaylistTask extends AsyncApiTask {
        /**
         * The method only sets the task URL; both creating and renaming answer with one playlist,
         * stored the same way.
         */
        PlaylistTask(Method method) {
            super(method.getUrl());
        }

        @Override
        public void onResult(Response result, String apiMethodUrl) {
            ApiDataType.saveToDBSingle(parsePlaylistBody(result).getPlaylist(), PlaylistsProvider.CONTENT_URI);
        }
    }

    /**
     * Every add-to-playlist path ends here with comma-separated clip ids, e.g. "11,42,7", which
     * the server appends in that order.
     */
    private void addClipsToPlaylist(final String audioClipIds, final long playlistId) {
        new AsyncApiTask(Method.PLAYLIST_MEMBERSHIPS.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // No onResult: memberships are not stored here, and the outcome goes out through
                // the AddClipToPlaylistEvent given to executeWithCustomEventBus.
                return mApiService.addClipsToPlaylist(playlistId, audioClipIds);
            }
        }.executeWithCustomEventBus(true, new AddClipToPlaylistEvent<Response>());
    }

    /**
     * The ids go to the server as one comma-separated query value, and the same ids select the
     * local rows to delete after success.
     */
    private void deleteMemberships(final long playlistId, final List<Long> membershipIds) {
        new AsyncApiTask(Method.PLAYLIST_MEMBERSHIPS.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                return mApiService.deleteMemberships(playlistId, TextUtils.join(",", membershipIds));
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                String[] selectionArgs = new String[membershipIds.size()];
                for (int i = 0; i < selectionArgs.length; i++) {
                    selectionArgs[i] = String.valueOf(membershipIds.get(i));
                }
                // For ids [4, 8] the selection is the membership id column followed by IN (?,?),
                // with "4" and "8" as arguments; the outcome goes out through UpdatePlaylistEvent.
                mContext.getContentResolver().delete(MembershipsProvider.CONTENT_URI,
                        MembershipsTable.Field.ID.getName() + " IN (" + placeholders(selectionArgs.length) + ")", selectionArgs);
            }
        }.executeWithCustomEventBus(true, new UpdatePlaylistEvent<Response>());
    }

    /**
     * Sends the draft's audio file and image as multipart; channelId is null for a post of the
     * user's own.
     */
    private void uploadDraftPost(final DraftAudioClip draftAudioClip, final String location, final String channelId) {
        new AsyncApiTask(Method.AUDIO_CLIP_UPLOAD.getUrl()) {
            @Override
            public Response doApiCall(String apiMethodUrl) {
                // An empty image path means the draft has no image, so null is passed and no image
                // part is sent.
                String imagePath = draftAudioClip.getImageUriWithNoSchemePrefix();
                // The audio always goes as audio/mpeg from the draft's file path; numbers such as
                // category id, duration and creation time go as text parts.
                return mApiService.uploadAudioClip(new TypedFile("audio/mpeg", new File(draftAudioClip.getMp3URL())),
                        TextUtils.isEmpty(imagePath) ? null : new TypedFile("image/jpeg", new File(imagePath)),
                        draftAudioClip.getTitle(), draftAudioClip.getDescription(),
                        String.valueOf(draftAudioClip.getCategoryId()), String.valueOf(draftAudioClip.getDuration()),
                        String.valueOf(draftAudioClip.createdAt()), draftAudioClip.getUUID(), location, channelId);
            }

            @Override
            public void onResult(Response result, String apiMethodUrl) {
                // The posted event carries the draft that was sent, not the clip the server
                // returns.
                PostUploadComplete event = new PostUploadComplete();
                event.setResult(draftAudioClip);
                EventBus.getDefault().postSticky(event);
            }
        }.execute();
    }
    //endregion

    //region Helpers
    private static ApiService createApiService(RequestInterceptor sourceSigner, final boolean signOutWhenGone) {
        // One HTTPErrorHandler per built service; every error still reaches it after the 410
        // check.
        final HTTPErrorHandler httpErrorHandler = new HTTPErrorHandler();
        return new RestAdapter.Builder()
                .setEndpoint(new EvdetecAPIEndpoint())
                .setClient(new NamedHeadersClient())
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        // 410: this device's source was deactivated, so the user is signed out.
                        if (signOutWhenGone && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 410) {
                            EventBus.getDefault().postSticky(new SignOutUserEvent());
                        }
                        // The handler's result is what the failed call throws.
                        return httpErrorHandler.handleError(retrofitError);
                    }
                })
                .setConverter(new GsonConverter(GsonUtils.GsonImage()))
                .setRequestInterceptor(sourceSigner)
                .build()
                .create(ApiService.class);
    }

    /**
     * HttpURLConnection reports the status line as a header without a name, which AsyncApiTask and
     * HTTPErrorHandler cannot read, so it is left out of the response.
     */
    private static class NamedHeadersClient extends UrlConnectionClient {
        @Override
        public Response execute(Request request) throws IOException {
            // The status line entry is dropped by keeping only headers with a name; URL, status,
            // reason and body are passed through unchanged.
            Response response = super.execute(request);
            List<Header> headers = new ArrayList<>(response.getHeaders().size());
            for (Header header : response.getHeaders()) {
                if (header.getName() != null) {
                    headers.add(header);
                }
            }
            return new Response(response.getUrl(), response.getStatus(), response.getReason(), headers, response.getBody());
        }
    }

    /**
     * Adds X-Source-Key, X-Timestamp (server seconds) and X-Signature (hex HMAC-SHA256 of the
     * timestamp, keyed with the source secret) to each request, as ApiService describes. Without
     * a source nothing is added.
     */
    private static class SourceSigner implements RequestInterceptor {
        /**
         * true makes intercept read key, secret and offset from SharedPrefs on each request; false
         * uses the three fields below.
         */
        private final boolean mUseStoredSource;
        private final String mSourceKey;
        private final String mSourceSecret;
        private final long mApiTimestampOffset;

        /**
         * Used by the main service, which signs with whatever source is stored when each request
         * is sent.
         */
        SourceSigner() {
            this(null, null, 0, true);
        }

        /**
         * Used by deactivateDevice with values captured before the preferences are cleared.
         */
        SourceSigner(String sourceKey, String sourceSecret, long apiTimestampOffset) {
            this(sourceKey, sourceSecret, apiTimestampOffset, false);
        }

        private SourceSigner(String sourceKey, String sourceSecret, long apiTimestampOffset, boolean useStoredSource) {
            mSourceKey = sourceKey;
            mSourceSecret = sourceSecret;
            mApiTimestampOffset = apiTimestampOffset;
            mUseStoredSource = useStoredSource;
        }

        @Override
        public void intercept(RequestFacade request) {
            String sourceKey = mUseStoredSource ? SharedPrefs.getInstance().getSourceKey() : mSourceKey;
            String sourceSecret = mUseStoredSource ? SharedPrefs.getInstance().getSourceSecret() : mSourceSecret;
            long apiTimestampOffset = mUseStoredSource ? SharedPrefs.getInstance().getAPITimestampOffset() : mApiTimestampOffset;
            // With no key or secret, no header is added and the request goes out unsigned.
            if (TextUtils.isEmpty(sourceKey) || TextUtils.isEmpty(sourceSecret)) {
                return;
            }
            // Device seconds plus the stored offset approximate the server clock: device time
            // 995500 ms with offset 5 gives "1000".
            String timestamp = String.valueOf(DateUtils.getCurrentTimeInMilliseconds() / 1000 + apiTimestampOffset);
            request.addHeader("X-Source-Key", sourceKey);
            request.addHeader("X-Timestamp", timestamp);
            // The signature covers only the timestamp string, so the same timestamp and secret
            // always give the same signature.
            request.addHeader("X-Signature", sign(sourceSecret, timestamp));
        }

        private static String sign(String sourceSecret, String timestamp) {
            try {
                // HmacSHA256 with the UTF-8 bytes of the secret as key gives 32 bytes for the
                // UTF-8 bytes of the timestamp.
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(sourceSecret.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
                StringBuilder sb = new StringBuilder();
                for (byte b : mac.doFinal(timestamp.getBytes(Charset.forName("UTF-8")))) {
                    // %02x turns each byte into two lowercase hex digits, negative bytes included
                    // (-1 gives "ff"), so 32 bytes give 64 characters.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (GeneralSecurityException e) {
                // Unchecked, so a missing HmacSHA256 algorithm or a rejected key fails the request
                // being built.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The stored ETag of the key, or null; the key is the one AsyncApiTask stores it under.
     */
    private String getETag(String key) {
        String eTag = null;
        // The key is passed as the only selection argument with no selection; the first row
        // returned, if any, gives the ETag, and a null cursor or no row leaves null.
        Cursor cursor = mContext.getContentResolver().query(ApiETagsProvider.CONTENT_URI, null, null, new String[]{key}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                eTag = ApiETagsTable.fromCursor(cursor).getETag();
            }
            cursor.close();
        }
        return eTag;
    }

    /**
     * The responses of non-streaming calls hold their whole body.
     */
    private static String getJson(Response response) {
        // The body must be a TypedByteArray, otherwise the cast throws; the bytes are decoded as
        // UTF-8.
        return new String(((TypedByteArray) response.getBody()).getBytes(), Charset.forName("UTF-8"));
    }

    private static <T> T fromJson(Gson gson, Response response, Class<T> type) {
        return gson.fromJson(getJson(response), type);
    }

    private static Body parseBody(Response response) {
        // Reads the whole envelope with the image-aware Gson and returns only its "body".
        return GsonUtils.GsonImage().fromJson(getJson(response), com.evdetec.api.datatype.Response.class).getBody();
    }

    private static Body parsePlaylistBody(Response response) {
        // Same as parseBody but with the playlist Gson, for the responses whose body holds
        // "playlist".
        return GsonUtils.GsonPlaylist().fromJson(getJson(response), com.evdetec.api.datatype.Response.class).getBody();
    }

    private static ArrayList<ApiDataType> parseFollows(Response response) {
        // The anonymous TypeToken subclass keeps the generic ArrayList of ApiDataType type, which
        // a plain class literal would lose.
        Type type = new TypeToken<ArrayList<ApiDataType>>() {
        }.getType();
        // The follows Gson decides per element whether to build a User or a Channel.
        return GsonUtils.GsonFollows().fromJson(getJson(response), type);
    }

    /**
     * Maps a profile view id to the form field the server expects; any other id throws
     * IllegalArgumentException.
     */
    private static String getProfileField(int fieldResId) {
        switch (fieldResId) {
            case R.id.username:
                return "username";
            case R.id.password:
                return "password";
            case R.id.email_option:
                return "email";
            case R.id.name:
                return "full_name";
            case R.id.website:
                return "website";
            case R.id.location:
                return "profile_location";
            case R.id.description:
                return "profile_description";
            case R.id.region:
                return "region_id";
            default:
                throw new IllegalArgumentException("Unknown profile field " + fieldResId);
        }
    }

    /**
     * Marks exactly these categories as the selected ones and returns their number.
     */
    private int saveFavouritedCategories(Category[] categories) {
        // The RESET update runs first, so categories dropped from the favourites lose their
        // selected mark; with an empty array the method only resets and returns 0.
        mContext.getContentResolver().update(Uri.withAppendedPath(CategoriesProvider.CONTENT_URI,
                CategoriesProvider.PathSegment.RESET), null, null, null);
        for (Category category : categories) {
            // The flag is set on the objects before saving so the rows written through the
            // SELECTED segment carry it.
            category.setSelected(true);
        }
        ApiDataType.saveToDB(Arrays.asList(categories), Uri.withAppendedPath(CategoriesProvider.CONTENT_URI,
                CategoriesProvider.PathSegment.SELECTED));
        return categories.length;
    }

    /**
     * Stores a followed user or channel and its follows row.
     */
    private void saveFollow(ApiDataType follow, String type) {
        // The row goes to UsersProvider for users and through ChannelsProvider's ALL_FOLLOWS
        // segment for channels, then a follows row with its id and type is inserted.
        if (FollowsTable.TYPE_USER.equals(type)) {
            ApiDataType.saveToDBSingle(follow, UsersProvider.CONTENT_URI);
        } else {
            ApiDataType.saveToDBSingle(follow, Uri.withAppendedPath(ChannelsProvider.CONTENT_URI,
                    ChannelsProvider.PathSegment.ALL_FOLLOWS));
        }
        ContentValues contentValues = new ContentValues(2);
        contentValues.put(FollowsTable.Field.ID.getName(), follow.getId());
        contentValues.put(FollowsTable.Field.TYPE.getName(), type);
        mContext.getContentResolver().insert(FollowsProvider.CONTENT_URI, contentValues);
    }

    /**
     * Clears a list flag (followed, trending) on every clip but the given ones.
     */
    private void clearListFlag(Uri uri, String flagColumn, ArrayList<AudioClip> audioClips) {
        // The ids of the clips just stored become the NOT IN arguments, so only older flagged rows
        // are cleared.
        String[] selectionArgs = new String[audioClips.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(audioClips.get(i).getId());
        }
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(flagColumn, false);
        // With ids 7 and 9 the selection is the flag column = 1 AND the id column NOT IN (?,?),
        // with "7" and "9" as arguments.
        mContext.getContentResolver().update(uri, contentValues, flagColumn + "=1 AND "
                + AudioClipsTable.Field.ID.getName() + " NOT IN (" + placeholders(selectionArgs.length) + ")", selectionArgs);
    }

    /**
     * Builds comma-separated question marks, one per argument: 3 gives "?,?,?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * The clip URI with the USER segment and the user id appended, shared by
     * retrieveUserAudioClips and deleteAudioClip so both write to the same list URI.
     */
    private static Uri getUserAudioClipsUri(long userId) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(AudioClipsProvider.CONTENT_URI,
                AudioClipsProvider.PathSegment.USER), userId);
    }
    //endregion
}
