/*
 * Gives each API endpoint a fixed path under the API base. Placeholders such as {id} and
 * {membership_id} stay in the string, and each constant carries only that path. Several paths
 * overlap, which matters wherever a path is looked up by its text rather than by its constant.
 */
package com.evdetec.api;

/**
 * The API endpoints. getUrl() is the path relative to EvdetecAPIEndpoint, the same string that
 * ApiService maps. It never depends on the app's state: AsyncApiTask stores ETags under it and
 * HTTPErrorHandler matches it against failed URLs with String.contains.
 */
public enum Method {
    SOURCE_REGISTER("/sources"),
    SOURCE_DEACTIVATE("/sources/deactivate"),
    SOURCE_LINK("/sources/link"),
    ACCOUNT_CREATE("/users"),
    USER_STATUS("/users/me"),
    /**
     * Same path as USER_STATUS, so getUrl() alone cannot tell these two constants apart.
     */
    PROFILE_UPDATE("/users/me"),
    /**
     * A URL built from this path also contains /users/me, so a contains match for USER_STATUS or
     * PROFILE_UPDATE fits it as well.
     */
    PROFILE_AVATAR("/users/me/avatar"),
    USER("/users/{id}"),
    USER_AUDIO_CLIPS("/users/{id}/audio_clips"),
    USER_FAVOURITES("/users/{id}/favourites"),
    USER_FOLLOWERS("/users/{id}/followers"),
    USER_FOLLOWINGS("/users/{id}/followings"),
    USER_FOLLOW("/users/{id}/follow"),
    USER_PLAYLISTS("/users/{id}/playlists"),
    CATEGORIES("/categories"),
    FAVOURITED_CATEGORIES("/categories/favourites"),
    CATEGORY_RECOMMENDED_CHANNELS("/categories/{id}/recommended_channels"),
    /**
     * Also contains /audio_clips/trending, the path of TRENDING_AUDIO_CLIPS, as a substring.
     */
    CATEGORY_TRENDING_AUDIO_CLIPS("/categories/{id}/audio_clips/trending"),
    CATEGORY_LATEST_AUDIO_CLIPS("/categories/{id}/audio_clips/latest"),
    RECOMMENDED_FOLLOWS("/channels/recommended"),
    PROMOS("/promos"),
    RECOMMENDATIONS("/recommendations"),
    FOLLOWED_AUDIO_CLIPS("/audio_clips/followed"),
    TRENDING_AUDIO_CLIPS("/audio_clips/trending"),
    AUDIO_CLIP("/audio_clips/{id}"),
    AUDIO_CLIP_UPLOAD("/audio_clips"),
    AUDIO_CLIP_PLAYS("/audio_clips/{id}/plays"),
    AUDIO_CLIP_LISTENS("/audio_clips/{id}/listens"),
    AUDIO_CLIP_EMBED("/audio_clips/{id}/embed"),
    AUDIO_CLIP_FAVOURITE("/audio_clips/{id}/favourite"),
    CHANNEL("/channels/{id}"),
    CHANNEL_CHANNELS("/channels/{id}/channels"),
    CHANNEL_AUDIO_CLIPS("/channels/{id}/audio_clips"),
    CHANNEL_PLAYLISTS("/channels/{id}/playlists"),
    CHANNEL_FOLLOW("/channels/{id}/follow"),
    CHANNELS_FOLLOW("/channels/follow"),
    FOLLOWS("/follows"),
    PLAYLISTS("/playlists"),
    PLAYLIST("/playlists/{id}"),
    PLAYLIST_MEMBERSHIPS("/playlists/{id}/memberships"),
    PLAYLIST_MEMBERSHIP("/playlists/{id}/memberships/{membership_id}"),
    SEARCH_AUDIO_CLIPS("/search/audio_clips"),
    SEARCH_CHANNELS("/search/channels"),
    SEARCH_USERS("/search/users");

    private final String mUrl;

    /**
     * Enum constructors run once per constant when the class loads, so mUrl never changes after
     * that.
     */
    Method(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
