package com.evdetec.api;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;
import rx.Observable;

import java.util.Map;

/**
 * The Evdetec API as Retrofit sees it. Paths are relative to EvdetecAPIEndpoint and match Method.
 *
 * Authentication: every request but SOURCE_REGISTER carries three headers, added by HTTPClient's
 * RequestInterceptor (omitted while the device has no source key):
 *   X-Source-Key: the source key from SOURCE_REGISTER
 *   X-Timestamp:  seconds since the epoch, device clock + SharedPrefs API timestamp offset
 *   X-Signature:  lowercase hex HMAC-SHA256 of the X-Timestamp string, keyed with the source secret
 * The server accepts a timestamp within "window" seconds of its own clock. An unknown key, a wrong
 * signature or a stale timestamp answers 401. SOURCE_LINK (and ACCOUNT_CREATE) link the signing
 * source to a user; calls that act for a user need a linked source (else 401).
 *
 * Every response carries the header X-Evdetec and the envelope
 *   {"window":int, "version":int, "timestamp":long (server seconds), "body":...}
 * "body" is an object with the Body keys named below, or a bare array where noted. JSON field names
 * are those of com.evdetec.api.datatype (@SerializedName); images are {"original"|"thumb"|"big":
 * {"url":...}} as Image.ImageDeserializer reads them. GET responses carry an ETag and answer 304
 * to a matching If-None-Match. Errors: 401, 404 (unknown id), 410, 422 with
 * {"body":{"user":{"errors":{"username"|"email"|"password"|"third_party_identifier":[...]}}}}.
 *
 * Paging: page is 1-based, per_page the page size. Id lists are sent as one comma-separated value.
 * POSTs without @Field/@Part send no body. Multipart text parts are text/plain; null parts are left out.
 */
public interface ApiService {

    //region Source and account
    /** Unsigned. Body: {"key","secret"}; envelope timestamp gives the offset. */
    @FormUrlEncoded
    @POST("/sources")
    Response registerSource(@Field("push_token") String pushToken, @Field("platform") String platform);

    /** Deactivates the signing source. Body: {}. */
    @POST("/sources/deactivate")
    Response deactivateSource();

    /** Username and password, or twitter_token and twitter_secret. Body: {"linked":true,"user",
     * "categories":[the user's favourited categories]}. 401 on wrong credentials or unknown
     * Twitter account. */
    @FormUrlEncoded
    @POST("/sources/link")
    Response linkSource(@Field("username") String username, @Field("password") String password,
                        @Field("twitter_token") String twitterToken, @Field("twitter_secret") String twitterSecret);

    /** Creates a user (password and email, or Twitter token and secret) and links the signing
     * source to it. Body as /sources/link; 422 with user.errors. */
    @FormUrlEncoded
    @POST("/users")
    Response createAccount(@Field("username") String username, @Field("password") String password,
                           @Field("email") String email, @Field("twitter_token") String twitterToken,
                           @Field("twitter_secret") String twitterSecret);

    /** Body: {"user" (with counts, limits, urls), "regions":[{"id","title","selected"}],
     * "channels":[channels the user may record to: {"id","title","recording_limit"}]}. */
    @GET("/users/me")
    Response getUserStatus();

    /** One or more of username, password, email, full_name, website, profile_location,
     * profile_description, region_id. Body: {"user", "regions" (as /users/me)}; 422 with user.errors. */
    @FormUrlEncoded
    @PUT("/users/me")
    Response updateProfile(@FieldMap Map<String, String> fields);

    /** Multipart, part "avatar" (image/jpeg with file name). Body: {"user"}. */
    @Multipart
    @PUT("/users/me/avatar")
    Response updateAvatar(@Part("avatar") TypedOutput avatar);
    //endregion

    //region Users
    /** Body: {"user"}. */
    @GET("/users/{id}")
    Response getUser(@Path("id") long userId);

    /** Body: {"audio_clips":[...]}, newest first. */
    @GET("/users/{id}/audio_clips")
    Response getUserAudioClips(@Path("id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"audio_clips":[...]}. */
    @GET("/users/{id}/favourites")
    Response getUserFavourites(@Path("id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    /** Bare array body: [user or channel objects, each with "type":"User"|"Channel"]. */
    @GET("/users/{id}/followers")
    Response getUserFollowers(@Path("id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    /** Bare array body as /followers. */
    @GET("/users/{id}/followings")
    Response getUserFollowings(@Path("id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"users":[]} when the signed-in user follows {id}, else {"users":[that user]}. */
    @GET("/users/{id}/follow")
    Response getUserFollow(@Path("id") long userId);

    /** Body: {"user"}. */
    @POST("/users/{id}/follow")
    Response createUserFollowing(@Path("id") long userId);

    /** Body: {"user"}. */
    @DELETE("/users/{id}/follow")
    Response deleteUserFollowing(@Path("id") long userId);

    /** Body: {"playlist":[playlists with "totals":{"count"} and "mosaic_image"]}. */
    @GET("/users/{id}/playlists")
    Response getUserPlaylists(@Path("id") long userId, @Header("If-None-Match") String eTag);
    //endregion

    //region Categories and recommendations
    /** Bare array body: [categories, each with "gradient":{"start","end"}]. */
    @GET("/categories")
    Response getCategories(@Header("If-None-Match") String eTag);

    /** Bare array body: [the signed-in user's favourited categories]. */
    @GET("/categories/favourites")
    Response getFavouritedCategories();

    /** Replaces the favourited categories. Body: {"categories":[...]}. */
    @FormUrlEncoded
    @PUT("/categories/favourites")
    Response sendFavouritedCategories(@Field("category_ids") String categoryIds);

    /** Body: {"channels":[...]}. */
    @GET("/categories/{id}/recommended_channels")
    Response getCategoryRecommendedChannels(@Path("id") long categoryId);

    /** Body: {"audio_clips":[...]}. */
    @GET("/categories/{id}/audio_clips/trending")
    Response getCategoryTrendingAudioClips(@Path("id") long categoryId, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"audio_clips":[...]}. */
    @GET("/categories/{id}/audio_clips/latest")
    Response getCategoryLatestAudioClips(@Path("id") long categoryId, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"channels":[channels, each with "recommendation":{"position","category_id"}]}. */
    @GET("/channels/recommended")
    Response getRecommendedFollows(@Query("category_ids") String categoryIds);

    /** Bare array body: [home screen posts: {"id","title","title_url","subtitle","position","image","audio_clip"}]. */
    @GET("/promos")
    Response getPromos(@Query("max") int max);

    /** Bare array body as /promos. */
    @GET("/recommendations")
    Response getRecommendations(@Query("max") int max);
    //endregion

    //region Audio clips
    /** Body: {"audio_clips":[...]}. */
    @GET("/audio_clips/followed")
    Response getFollowedAudioClips(@Query("page") int page, @Query("per_page") int perPage, @Header("If-None-Match") String eTag);

    /** Body: {"audio_clips":[...]}. */
    @GET("/audio_clips/trending")
    Response getTrendingAudioClips(@Query("page") int page, @Query("per_page") int perPage, @Header("If-None-Match") String eTag);

    /** Body: {"audio_clip"}. */
    @GET("/audio_clips/{id}")
    Response getAudioClip(@Path("id") long audioClipId);

    /** Only the uploader may delete. Body: {}. */
    @DELETE("/audio_clips/{id}")
    Response deleteAudioClip(@Path("id") long audioClipId);

    /** Multipart: "audio" (audio/mpeg file), optional "image" (image file), "title", "description",
     * "category_id", "duration", "recorded_at" (epoch ms), "uuid", "location", optional "channel_id"
     * (record to that channel). Body: {"audio_clip"}. */
    @Multipart
    @POST("/audio_clips")
    Response uploadAudioClip(@Part("audio") TypedOutput audio, @Part("image") TypedOutput image,
                             @Part("title") String title, @Part("description") String description,
                             @Part("category_id") String categoryId, @Part("duration") String duration,
                             @Part("recorded_at") String recordedAt, @Part("uuid") String uuid,
                             @Part("location") String location, @Part("channel_id") String channelId);

    /** Dates as DateUtils formats them (yyyy-MM-dd'T'HH:mm:ssZ). Body: {}. */
    @FormUrlEncoded
    @POST("/audio_clips/{id}/plays")
    Response reportPlay(@Path("id") long audioClipId, @Field("utc_time") String utcTime, @Field("local_time") String localTime);

    /** Listened time, reported every counted 22 seconds. Body: {}. */
    @FormUrlEncoded
    @POST("/audio_clips/{id}/listens")
    Response reportListen(@Path("id") long audioClipId, @Field("utc_time") String utcTime, @Field("local_time") String localTime);

    /** Body: {"html"}. */
    @GET("/audio_clips/{id}/embed")
    Response getEmbedCode(@Path("id") long audioClipId);

    /** Body: {"audio_clip"}. */
    @POST("/audio_clips/{id}/favourite")
    Response addToFavourites(@Path("id") long audioClipId);

    /** Body: {"audio_clip"}. */
    @DELETE("/audio_clips/{id}/favourite")
    Response removeFromFavourites(@Path("id") long audioClipId);

    /** Body: {"comments":[{"id","body","created_at" (UTC yyyy-MM-dd'T'HH:mm:ss'Z'),"user"}]}, [] past the end. */
    @GET("/audio_clips/{id}/comments")
    Observable<com.evdetec.api.datatype.Response> getComments(@Path("id") long audioClipId, @Query("page") int page);

    /** Body: {"comments":[the new comment]}. */
    @FormUrlEncoded
    @POST("/audio_clips/{id}/comments")
    Observable<Response> postComment(@Path("id") long audioClipId, @Field("body") String text);

    /** Body: {}. */
    @DELETE("/audio_clips/{id}/comments/{comment_id}")
    Observable<Response> deleteComment(@Path("id") long audioClipId, @Path("comment_id") long commentId);
    //endregion

    //region Channels and follows
    /** Body: {"channel" with "following","writable","recording_limit","urls"}. */
    @GET("/channels/{id}")
    Response getChannel(@Path("id") long channelId);

    /** Body: {"channels":[...]}. */
    @GET("/channels/{id}/channels")
    Response getChannelChannels(@Path("id") long channelId, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"audio_clips":[...]}. */
    @GET("/channels/{id}/audio_clips")
    Response getChannelAudioClips(@Path("id") long channelId, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"playlist":[...]}. */
    @GET("/channels/{id}/playlists")
    Response getChannelPlaylists(@Path("id") long channelId);

    /** Body: {"channel"}. */
    @POST("/channels/{id}/follow")
    Response createChannelFollowing(@Path("id") long channelId);

    /** Body: {"channel"}. */
    @DELETE("/channels/{id}/follow")
    Response deleteChannelFollowing(@Path("id") long channelId);

    /** Follows every listed channel. Body: {"channels":[...]}. */
    @FormUrlEncoded
    @POST("/channels/follow")
    Response createChannelFollowings(@Field("channel_ids") String channelIds);

    /** The signed-in user's followings. Bare array body as /users/{id}/followers. */
    @GET("/follows")
    Response getFollowings(@Query("page") int page, @Query("per_page") int perPage, @Header("If-None-Match") String eTag);
    //endregion

    //region Playlists
    /** Body: {"playlist"}. */
    @FormUrlEncoded
    @POST("/playlists")
    Response createPlaylist(@Field("title") String title);

    /** Body: {"playlist" with "memberships":[{"membership_id","membership_position","audio_clip"}], one page}. */
    @GET("/playlists/{id}")
    Response getPlaylist(@Path("id") long playlistId, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"playlist"}. */
    @FormUrlEncoded
    @PUT("/playlists/{id}")
    Response updatePlaylist(@Path("id") long playlistId, @Field("title") String title);

    /** Body: {}. */
    @DELETE("/playlists/{id}")
    Response deletePlaylist(@Path("id") long playlistId);

    /** Appends the clips in order. Body: {"playlist"}. */
    @FormUrlEncoded
    @POST("/playlists/{id}/memberships")
    Response addClipsToPlaylist(@Path("id") long playlistId, @Field("audio_clip_ids") String audioClipIds);

    /** Body: {"playlist"}. */
    @DELETE("/playlists/{id}/memberships")
    Response deleteMemberships(@Path("id") long playlistId, @Query("membership_ids") String membershipIds);

    /** Moves the membership to the 1-based position. Body: {"playlist"}. */
    @FormUrlEncoded
    @PUT("/playlists/{id}/memberships/{membership_id}")
    Response updateMembership(@Path("id") long playlistId, @Path("membership_id") long membershipId, @Field("position") int position);
    //endregion

    //region Search
    /** featured=true limits to featured clips. Body: {"audio_clips":[...]}. */
    @GET("/search/audio_clips")
    Response searchAudioClips(@Query("q") String term, @Query("featured") boolean featured, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"channels":[...]}. */
    @GET("/search/channels")
    Response searchChannels(@Query("q") String term, @Query("page") int page, @Query("per_page") int perPage);

    /** Body: {"users":[...]}. */
    @GET("/search/users")
    Response searchUsers(@Query("q") String term, @Query("page") int page, @Query("per_page") int perPage);
    //endregion
}
