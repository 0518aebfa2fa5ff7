/*
 * Models one audio clip that Gson fills from API JSON. It travels between Android components as a
 * Parcelable and is saved as a row through toContentValues. Several getters (creator title,
 * creator images, MP3 URL, link id, station call letters) work out a value from the nested
 * channel, user and URL objects the first time they are called. They then store it in a plain
 * field, so later calls, parcelling and the database row all reuse that stored value.
 * writeToParcel and the Parcel constructor must read and write fields in the same order.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdetec.EvdetecApp;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.util.GenericUtils;
import com.evdetec.util.LogUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Common model class which represents an audio clip.
 */
public class AudioClip extends ApiDataType {
    /**
     * Android uses this to rebuild clips from a Parcel, passing it to the protected constructor
     * that reads fields in writeToParcel order.
     */
    public static final Creator<AudioClip> CREATOR = new Creator<AudioClip>() {
        public AudioClip createFromParcel(Parcel source) {
            return new AudioClip(source);
        }

        public AudioClip[] newArray(int size) {
            return new AudioClip[size];
        }
    };
    private final static String TAG = AudioClip.class.getSimpleName();
    /**
     * The three link-style values below are compared against mLinkStyle. Any other value, or null,
     * falls to the default branch of the creator getters or leaves the creator title unset.
     */
    private static final String LINK_STYLE_CHANNEL = "channel";
    private static final String LINK_STYLE_AUTHOR = "author";
    private static final String LINK_STYLE_AUTHOR_AND_CHANNEL = "author_and_channel";
    /**
     * Fields with SerializedName are filled by Gson from the matching JSON keys. Nested objects
     * stay null when their key is absent.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("recorded_at")
    private String mRecordedAt;
    @SerializedName("category_id")
    private long mCategoryId;
    @SerializedName("duration")
    private float mDuration;
    @SerializedName("uploaded_at")
    private String mUploadedAt;
    @SerializedName("can_comment")
    private boolean mCanComment;
    @SerializedName("can_embed")
    private boolean mCanEmbed;
    @SerializedName("image_attachment")
    private long mImageAttachment;
    @SerializedName("favourited")
    private boolean mIsFavourited;

    @SerializedName("link_style")
    private String mLinkStyle;
    @SerializedName("uploaded_at_ts")
    private long mUploadedAtTimestamp;
    @SerializedName("recorded_at_ts")
    private long mRecordedAtTimestamp;
    @SerializedName("mp3_filesize")
    private long mMp3Filesize;

    @SerializedName("counts")
    private Counts mCounts;
    @SerializedName("urls")
    private Urls mUrls;
    @SerializedName("location")
    private Location mLocation;

    @SerializedName("channel")
    private Channel mChannel;
    @SerializedName("user")
    private User mUser;

    @SerializedName("internal_image_url")
    private String mBigImageUrl;
    @SerializedName("internal_thumb_image_url")
    private String mThumbImageUrl;

    /**
     * The fields from here on have no JSON key. They come from the long constructor, the Parcel,
     * setters, or are filled lazily by the derived getters.
     */
    private String mMp3URL;
    private long mDownloaderId;
    private int mDownloadStatus;
    /**
     * 0 means not yet resolved. getLinkId replaces it on first use when a user or channel id is
     * available.
     */
    private long mLinkId = 0;

    private int mTrendingPosition;

    private int mFeaturedPosition;
    private String mStationCallLetters;
    private long mLastPlayed;
    private boolean mIsTrending;
    private boolean mIsFollowed;
    private boolean mIsDownloaded;
    private int mFollowedPosition;
    private String mCreatorTitle;
    private String mCreatorImage;
    /**
     * Not written to the Parcel or to ContentValues, so it resets to 0 on any rebuilt clip.
     */
    private int mPlayingPosition = 0;
    private String mCreatorThumbImage;
    private int mLastPlayedPosition = 0;

    /**
     * Leaves mCounts null until setFavouritesCount or setCommentsCount creates it. Every other
     * field keeps its Java default.
     */
    public AudioClip(long id) {
        mId = id;
    }

    /**
     * Rebuilds a clip from already-derived values such as creator strings, MP3 URL and link id.
     * mUser, mChannel and mUrls stay null, so the lazy getters return these stored values instead
     * of deriving them.
     */
    public AudioClip(long id, String title, String description, float duration, boolean isDownloaded,
            long lastPlayed, String thumbImageURL, String imageURL,
            String creatorTitle, String creatorImage, String creatorThumbImage,
            boolean isTrending, int trendingPosition, String mp3URL, long downloaderId, int downloadStatus,
            boolean isFollowed, int followedPosition, long linkId, String linkStyle, long uploadedAtTimestamp,
            long categoryId, boolean isFavoured, int favouritesCount, int commentsCount, String stationCallLetters,
            int lastPlayedPosition) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mDuration = duration;
        mIsDownloaded = isDownloaded;
        mLastPlayed = lastPlayed;
        mBigImageUrl = imageURL;
        mThumbImageUrl = thumbImageURL;
        mCreatorTitle = creatorTitle;
        mCreatorImage = creatorImage;
        mCreatorThumbImage = creatorThumbImage;
        mIsTrending = isTrending;
        mTrendingPosition = trendingPosition;
        mMp3URL = mp3URL;
        mDownloaderId = downloaderId;
        mDownloadStatus = downloadStatus;
        mIsFollowed = isFollowed;
        mFollowedPosition = followedPosition;
        mLinkId = linkId;
        mLinkStyle = linkStyle;
        mUploadedAtTimestamp = uploadedAtTimestamp;
        mCategoryId = categoryId;
        mIsFavourited = isFavoured;
        // Creates a fresh Counts holding only the comment and favourite totals passed in.
        this.mCounts = new Counts();
        this.mCounts.setComments(commentsCount);
        this.mCounts.setFavourites(favouritesCount);
        mStationCallLetters = stationCallLetters;
        mLastPlayedPosition = lastPlayedPosition;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made to the other. mBigImageUrl, mThumbImageUrl, mFeaturedPosition and mPlayingPosition are
     * not in the Parcel and come back empty or 0.
     */
    protected AudioClip(Parcel in) {
        this.mId = in.readLong();
        this.mTitle = in.readString();
        this.mDescription = in.readString();
        this.mUser = in.readParcelable(User.class.getClassLoader());
        this.mLinkStyle = in.readString();
        this.mChannel = in.readParcelable(Channel.class.getClassLoader());
        this.mDuration = in.readFloat();
        this.mMp3Filesize = in.readLong();
        this.mUploadedAt = in.readString();
        this.mRecordedAt = in.readString();
        this.mUploadedAtTimestamp = in.readLong();
        this.mRecordedAtTimestamp = in.readLong();
        this.mCanComment = in.readByte() != 0;
        this.mCanEmbed = in.readByte() != 0;
        this.mCategoryId = in.readLong();
        this.mCounts = in.readParcelable(Counts.class.getClassLoader());
        this.mUrls = in.readParcelable(Urls.class.getClassLoader());
        this.mImageAttachment = in.readLong();
        this.mLocation = in.readParcelable(Location.class.getClassLoader());
        this.mLastPlayed = in.readLong();
        this.mIsDownloaded = in.readByte() != 0;
        this.mCreatorTitle = in.readString();
        this.mCreatorImage = in.readString();
        this.mCreatorThumbImage = in.readString();
        this.mIsTrending = in.readByte() != 0;
        this.mTrendingPosition = in.readInt();
        this.mMp3URL = in.readString();
        this.mDownloaderId = in.readLong();
        this.mDownloadStatus = in.readInt();
        this.mIsFollowed = in.readByte() != 0;
        this.mFollowedPosition = in.readInt();
        this.mLinkId = in.readLong();
        this.mIsFavourited = in.readByte() != 0;
        this.mStationCallLetters = in.readString();
        this.mLastPlayedPosition = in.readInt();
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    private User getUser() {
        return mUser;
    }

    public String getLinkStyle() {
        return mLinkStyle;
    }

    /**
     * Returns only the location's description text, or null when the JSON had no location.
     */
    public String getLocation() {
        return mLocation != null ? mLocation.getDescription() : null;
    }

    /**
     * Caches the channel's call letters on first success. With no channel it stays null and is
     * looked up again on the next call.
     */
    public String getStationCallLetters() {
        if (mStationCallLetters != null) {
            return mStationCallLetters;
        }
        mStationCallLetters = mChannel != null ? mChannel.getStationCallLetters() : null;
        return mStationCallLetters;
    }

    public Counts getCounts() {
        return mCounts;
    }

    public int getPlayingPosition() {
        return mPlayingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.mPlayingPosition = playingPosition;
    }

    public int getLastPlayedPosition() {
        return mLastPlayedPosition;
    }

    public Channel getChannel() {
        return mChannel;
    }

    /**
     * The stored float is widened to double.
     */
    public double getDuration() {
        return mDuration;
    }

    public String getUploadedAt() {
        return mUploadedAt;
    }

    public String getRecordedAt() {
        return mRecordedAt;
    }

    public long getUploadedAtTs() {
        return mUploadedAtTimestamp;
    }

    public long getRecordedAtTs() {
        return mRecordedAtTimestamp;
    }

    public boolean canComment() {
        return mCanComment;
    }

    public void setIsFavourited(boolean isFavourited) {
        this.mIsFavourited = isFavourited;
    }

    public boolean isFavourited() {
        return mIsFavourited;
    }

    public long getCategotyId() {
        return mCategoryId;
    }

    public Urls getUrls() {
        return mUrls;
    }

    /**
     * An explicitly set or constructor-supplied URL wins. Otherwise the high-quality MP3 from
     * mUrls is copied in and kept for later calls.
     */
    public String getMp3URL() {
        if (mMp3URL != null) {
            return mMp3URL;
        }
        if (mUrls != null && mUrls.getHighMp3() != null) {
            mMp3URL = mUrls.getHighMp3();
        }
        return mMp3URL;
    }

    public void setMp3URL(String mMp3URL) {
        this.mMp3URL = mMp3URL;
    }

    public boolean isCanEmbed() {
        return mCanEmbed;
    }

    /**
     * Derives a display name from the link style and caches it. For example, author_and_channel
     * with username "u1" and channel title "News" gives "u1 @ News". With no user it gives
     * "Anonymous". An unknown or null style leaves it null, so it is recomputed on every call.
     */
    public String getCreatorTitle() {
        if (mCreatorTitle != null) {
            return mCreatorTitle;
        }
        if (mLinkStyle != null) {
            switch (mLinkStyle) {
                case LINK_STYLE_CHANNEL:
                    mCreatorTitle = mChannel.getTitle();
                    break;
                case LINK_STYLE_AUTHOR_AND_CHANNEL:
                    if (getUser() == null) {
                        mCreatorTitle = "Anonymous";
                    } else {
                        mCreatorTitle = getUser().getUsername() + " @ " + mChannel.getTitle();
                    }
                    break;
                case LINK_STYLE_AUTHOR:
                    if (getUser() == null) {
                        mCreatorTitle = "Anonymous";
                    } else {
                        mCreatorTitle = getUser().getUsername();
                    }
                    break;
                default:
                    break;
            }
        }
        return mCreatorTitle;
    }


    /**
     * Picks the creator image from the link style. Channel styles try the channel logo, then the
     * user profile image. The author style tries the user profile first. Any other style uses the
     * clip's own big image, then the post image from mUrls.
     */
    public String getCreatorImage() {

        if (mCreatorImage != null) {
            return mCreatorImage;
        }

        if (mLinkStyle != null) {

            switch (mLinkStyle) {
                case LINK_STYLE_CHANNEL:
                    mCreatorImage = getChannelImageUrl();
                    LogUtils.d(TAG, "Audioclip linkstyle channel - image url: " + mCreatorImage);
                    break;
                case LINK_STYLE_AUTHOR_AND_CHANNEL:
                    mCreatorImage = getChannelImageUrl();
                    LogUtils.d(TAG, "Audioclip linkstyle author_and_channel - image url : " + mCreatorImage);
                    break;
                case LINK_STYLE_AUTHOR:
                    mCreatorImage = getUserImageUrl();
                    LogUtils.d(TAG, "Audioclip linkstyle author - image url: " + mCreatorImage);
                    break;
                default:
                    mCreatorImage = !TextUtils.isEmpty(mBigImageUrl) ? mBigImageUrl
                            : (mUrls != null && mUrls.getPostImage() != null ? mUrls.getPostImage().getBigUrl() : null);
                    break;
            }

        }

        // An empty result becomes the local placeholder. The stored value is then non-null, so the
        // early return above means later changes to user or channel data never alter it.
        if (TextUtils.isEmpty(mCreatorImage)) {
            mCreatorImage = GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
        }

        return mCreatorImage;
    }

    /**
     * Mirrors getCreatorImage with thumbnail-sized sources. For example, a channel style with an
     * empty channel thumb but a user profile thumb returns the user thumb. The result is cached
     * the same way and falls back to the placeholder.
     */
    public String getCreatorThumbImageUrl() {
        if (mCreatorThumbImage != null) {
            return mCreatorThumbImage;
        }

        if (mLinkStyle != null) {

            switch (mLinkStyle) {
                case LINK_STYLE_CHANNEL:
                    mCreatorThumbImage = getChannelThumbImageUrl();
                    LogUtils.d(TAG, "Audioclip linkstyle channel - image url: " + mCreatorThumbImage);
                    break;
                case LINK_STYLE_AUTHOR_AND_CHANNEL:
                    mCreatorThumbImage = getChannelThumbImageUrl();
                    LogUtils.d(TAG, "Audioclip linkstyle author_and_channel - image url : " + mCreatorThumbImage);
                    break;
                case LINK_STYLE_AUTHOR:
                    mCreatorThumbImage = getUserThumbImageUrl();
                    LogUtils.d(TAG, "Audioclip linkstyle author - image url: " + mCreatorThumbImage);
                    break;
                default:
                    mCreatorThumbImage = !TextUtils.isEmpty(mThumbImageUrl) ? mThumbImageUrl
                            : (mUrls != null && mUrls.getPostImage() != null ? mUrls.getPostImage().getThumbUrl() : null);
                    break;
            }

        }

        if (TextUtils.isEmpty(mCreatorThumbImage)) {
            mCreatorThumbImage = GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
        }

        return mCreatorThumbImage;
    }

    /**
     * Channel logo first, then the user's big profile image, then the placeholder, so it never
     * returns an empty string.
     */
    private String getChannelImageUrl() {

        if (mChannel != null && !TextUtils.isEmpty(mChannel.getLogoImageUrl())) {
            return mChannel.getLogoImageUrl();
        } else if (mUser != null && !TextUtils.isEmpty(mUser.getProfileBigImageUrl())) {
            return mUser.getProfileBigImageUrl();
        } else {
            return GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
        }

    }

    /**
     * Same order as getChannelImageUrl, but uses the thumbnail URLs.
     */
    private String getChannelThumbImageUrl() {

        if (mChannel != null && !TextUtils.isEmpty(mChannel.getLogoThumbImageUrl())) {
            return mChannel.getLogoThumbImageUrl();
        } else if (mUser != null && !TextUtils.isEmpty(mUser.getProfileThumbImageUrl())) {
            return mUser.getProfileThumbImageUrl();
        } else {
            return GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
        }
    }

    /**
     * User profile first, then channel logo. Failing both, it uses getUser_2()'s profile image
     * when that id equals the clip's user id, else the placeholder.
     */
    private String getUserImageUrl() {

        if (mUser != null && !TextUtils.isEmpty(mUser.getProfileBigImageUrl())) {
            return mUser.getProfileBigImageUrl();
        } else if (mChannel != null && !TextUtils.isEmpty(mChannel.getLogoImageUrl())) {
            return mChannel.getLogoImageUrl();
        } else {
            if (mUser != null && mUser.getId() == EvdetecApp.getUser_2().getId()) {
                return EvdetecApp.getUser_2().getProfileBigImageUrl();
            } else {
                return GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
            }

        }

    }

    /**
     * Thumbnail counterpart of getUserImageUrl, checked in the same order.
     */
    private String getUserThumbImageUrl() {

        if (mUser != null && !TextUtils.isEmpty(mUser.getProfileThumbImageUrl())) {
            return mUser.getProfileThumbImageUrl();
        } else if (mChannel != null && !TextUtils.isEmpty(mChannel.getLogoThumbImageUrl())) {
            return mChannel.getLogoThumbImageUrl();
        } else {
            if (mUser != null && mUser.getId() == EvdetecApp.getUser_2().getId()) {
                return EvdetecApp.getUser_2().getProfileThumbImageUrl();
            } else {
                return GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
            }
        }

    }

    /**
     * Uses the clip's own image first, then the post image from mUrls, and finally the creator
     * image. Since getCreatorImage substitutes the placeholder for empty values, the result is
     * non-empty after this call and is kept in mBigImageUrl.
     */
    public String getBigImageUrl() {
        if (TextUtils.isEmpty(mBigImageUrl) && (mUrls != null && mUrls.getPostImage() != null)) {
            mBigImageUrl = mUrls.getPostImage().getBigUrl();
        }

        if (TextUtils.isEmpty(mBigImageUrl)) {
            mBigImageUrl = getCreatorImage();
        }

        return mBigImageUrl;
    }

    /**
     * Same chain as getBigImageUrl for thumbnails, ending in getCreatorThumbImageUrl.
     */
    public String getThumbImageUrl() {
        if (TextUtils.isEmpty(mThumbImageUrl) && (mUrls != null && mUrls.getPostImage() != null)) {
            mThumbImageUrl = mUrls.getPostImage().getThumbUrl();
        }

        if (TextUtils.isEmpty(mThumbImageUrl)) {
            mThumbImageUrl = getCreatorThumbImageUrl();
        }

        return mThumbImageUrl;

    }

    /**
     * Author-style clips with a user link to the user id. All other styles, including null, link
     * to the channel id. If neither object exists the value stays 0 and is retried on the next
     * call.
     */
    public long getLinkId() {
        if (mLinkId == 0) {
            if (isContentFromUser()) {
                if (mUser != null) {
                    mLinkId = getUser().getId();
                }
            } else {
                if (mChannel != null) {
                    mLinkId = mChannel.getId();
                }
            }
        }
        return mLinkId;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        this.mIsDownloaded = isDownloaded;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.mIsFollowed = isFollowed;
    }

    public void setDownloaderId(long downloaderId) {
        this.mDownloaderId = downloaderId;
    }

    public void setDownloaderStatus(int downloaderStatus) {
        this.mDownloadStatus = downloaderStatus;
    }

    public long getDownloaderId() {
        return mDownloaderId;
    }

    public int getDownloaderStatus() {
        return mDownloadStatus;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public void setIsTrending(boolean mIsTrending) {
        this.mIsTrending = mIsTrending;
    }

    public boolean isTrending() {
        return mIsTrending;
    }

    public boolean isFollowed() {
        return mIsFollowed;
    }

    public int getTrendingPosition() {
        return mTrendingPosition;
    }

    public void setTrendingPosition(int trendingPosition) {
        this.mTrendingPosition = trendingPosition;
    }

    public int getFeaturedPosition() {
        return mFeaturedPosition;
    }

    public void setFeaturedPosition(int featuredPosition) {
        this.mFeaturedPosition = featuredPosition;
    }

    public int getFollowedPosition() {
        return mFollowedPosition;
    }

    public void setFollowedPosition(int followedPosition) {
        this.mFollowedPosition = followedPosition;
    }

    /**
     * Creates Counts on demand, because clips built from only an id have none.
     */
    public void setFavouritesCount(int favouritesCount) {
        if (mCounts == null) {
            mCounts = new Counts();
        }
        this.mCounts.setFavourites(favouritesCount);
    }

    public void setCommentsCount(int commentsCount) {
        if (mCounts == null) {
            mCounts = new Counts();
        }
        this.mCounts.setComments(commentsCount);
    }

    /**
     * Requires both the author style and a non-null user. The channel check below tests only the
     * style, not whether mChannel is present.
     */
    public boolean isContentFromUser() {
        return mLinkStyle != null && mLinkStyle.equals(LINK_STYLE_AUTHOR) && mUser != null;
    }

    public boolean isContentFromChannel() {
        return mLinkStyle != null && (mLinkStyle.equals(LINK_STYLE_CHANNEL) || mLinkStyle.equals(LINK_STYLE_AUTHOR_AND_CHANNEL));
    }

    public boolean doesContentHasCreator() {
        return isContentFromUser() || isContentFromChannel();
    }

    /**
     * Uses the lazy getters rather than raw fields for images, creator data, MP3 URL, link id and
     * call letters. This stores derived values in the row and, as a side effect, fills those
     * fields so a later Parcel carries them too. mCounts must be non-null here. The initial
     * capacity 26 equals the number of put calls.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(26);
        values.put(AudioClipsTable.Field.ID.getName(), mId);
        values.put(AudioClipsTable.Field.TITLE.getName(), mTitle);
        values.put(AudioClipsTable.Field.DESCRIPTION.getName(), mDescription);
        values.put(AudioClipsTable.Field.DURATION.getName(), mDuration);
        values.put(AudioClipsTable.Field.IS_DOWNLOADED.getName(), mIsDownloaded);
        values.put(AudioClipsTable.Field.LAST_PLAYED.getName(), mLastPlayed);
        values.put(AudioClipsTable.Field.THUMB_IMAGE_URL.getName(), getThumbImageUrl());
        values.put(AudioClipsTable.Field.IMAGE_URL.getName(), getBigImageUrl());
        values.put(AudioClipsTable.Field.CREATOR_TITLE.getName(), getCreatorTitle());
        values.put(AudioClipsTable.Field.CREATOR_IMAGE.getName(), getCreatorImage());
        values.put(AudioClipsTable.Field.CREATOR_THUMB_IMAGE.getName(), getCreatorThumbImageUrl());
        values.put(AudioClipsTable.Field.IS_TRENDING.getName(), mIsTrending);
        values.put(AudioClipsTable.Field.TRENDING_POSITION.getName(), mTrendingPosition);
        values.put(AudioClipsTable.Field.MP3_URL.getName(), getMp3URL());
        values.put(AudioClipsTable.Field.DOWNLOADER_ID.getName(), mDownloaderId);
        values.put(AudioClipsTable.Field.DOWNLOAD_STATUS.getName(), mDownloadStatus);
        values.put(AudioClipsTable.Field.IS_FOLLOWED.getName(), mIsFollowed);
        values.put(AudioClipsTable.Field.FOLLOWED_POSITION.getName(), mFollowedPosition);
        values.put(AudioClipsTable.Field.LINK_ID.getName(), getLinkId());
        values.put(AudioClipsTable.Field.LINK_STYLE.getName(), mLinkStyle);
        // The UPLOADED_AT column receives the numeric timestamp, not the uploadedAt string.
        values.put(AudioClipsTable.Field.UPLOADED_AT.getName(), mUploadedAtTimestamp);
        values.put(AudioClipsTable.Field.CATEGORY_ID.getName(), mCategoryId);
        values.put(AudioClipsTable.Field.IS_FAVOURITED.getName(), mIsFavourited);
        values.put(AudioClipsTable.Field.COUNT_FAVOURITES.getName(), mCounts.getFavourites());
        values.put(AudioClipsTable.Field.COUNT_COMMENTS.getName(), mCounts.getComments());
        values.put(AudioClipsTable.Field.STATION_CALL_LETTERS.getName(), getStationCallLetters());
        return values;
    }

    @Override
    public int describeContents() {
        return 1;
    }

    /**
     * The field order here defines the Parcel layout read by the protected constructor. Nested
     * objects are written with flags 0 and may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mDescription);
        dest.writeParcelable(this.mUser, 0);
        dest.writeString(this.mLinkStyle);
        dest.writeParcelable(this.mChannel, 0);
        dest.writeFloat(this.mDuration);
        dest.writeLong(this.mMp3Filesize);
        dest.writeString(this.mUploadedAt);
        dest.writeString(this.mRecordedAt);
        dest.writeLong(this.mUploadedAtTimestamp);
        dest.writeLong(this.mRecordedAtTimestamp);
        // Booleans are encoded as one byte, 1 for true and 0 for false, and decoded on the other
        // side with != 0.
        dest.writeByte(this.mCanComment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mCanEmbed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mCategoryId);
        dest.writeParcelable(this.mCounts, 0);
        dest.writeParcelable(this.mUrls, 0);
        dest.writeLong(this.mImageAttachment);
        dest.writeParcelable(this.mLocation, 0);
        dest.writeLong(this.mLastPlayed);
        dest.writeByte(this.mIsDownloaded ? (byte) 1 : (byte) 0);
        dest.writeString(this.mCreatorTitle);
        dest.writeString(this.mCreatorImage);
        dest.writeString(this.mCreatorThumbImage);
        dest.writeByte(this.mIsTrending ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mTrendingPosition);
        dest.writeString(this.mMp3URL);
        dest.writeLong(this.mDownloaderId);
        dest.writeInt(this.mDownloadStatus);
        dest.writeByte(this.mIsFollowed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mFollowedPosition);
        dest.writeLong(this.mLinkId);
        dest.writeByte(this.mIsFavourited ? (byte) 1 : (byte) 0);
        dest.writeString(this.mStationCallLetters);
        dest.writeInt(this.mLastPlayedPosition);
    }

    /**
     * Integer codes stored in mDownloadStatus through setDownloaderStatus and persisted in the
     * DOWNLOAD_STATUS column.
     */
    public static class DownloadStatus {
        public static final int NONE = 0;
        public static final int SUCCESSFUL = 1;
        public static final int RUNNING = 3;
        public static final int FAILED = 4;
    }
}
