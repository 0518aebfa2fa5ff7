/*
 * A channel record that arrives from JSON through Gson, from stored columns through the long
 * constructor, or from a Parcel. It leaves as ContentValues keyed by ChannelsTable names or as a
 * Parcel. Image URLs can come as direct fields or inside the nested Urls object. The URL getters
 * copy from Urls into the direct field whenever that field is empty, and toContentValues reads
 * through those getters, so the stored row holds the resolved values. Selection, recommendation
 * and category title are local state set by callers or the constructor.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdetec.EvdetecApp;
import com.evdetec.database.table.ChannelsTable;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Channel extends ApiDataType {

  @SerializedName("id")
  private long mId;

  @SerializedName("title")
  private String mTitle;

  @SerializedName("description")
  private String mDescription;

  @SerializedName("formatted_description")
  private String mFormattedDescription;

  @SerializedName("parent_channel_id")
  private long mParentChannelId;

  @SerializedName(value = "internal_channel_logo_image_url")
  private String mLogoImageUrl;

  @SerializedName(value = "internal_channel_logo_thumb_image_url")
  private String mLogoThumbImageUrl;

  @SerializedName(value = "internal_channel_banner_image_url")
  private String mBannerImageUrl;

  @SerializedName("recommendation")
  private Recommendation mRecommendation;

  @SerializedName("urls")
  private Urls mUrls;

  @SerializedName("channel_id")
  private long mChannelId;

  @SerializedName("stream_id")
  private long mStreamId;

  /**
   * Starts at -1 so a JSON body without "recording_limit" keeps a non-positive value, which
   * getRecordingLimit treats as unset.
   */
  @SerializedName("recording_limit")
  private int mRecordingLimit = -1;

  @SerializedName("submission_style")
  private String mSubmissionStyle;

  @SerializedName("writable")
  private boolean mWritable;

  @SerializedName("following")
  private boolean mFollowing;

  @SerializedName("created_at")
  private String mCreatedAt;

  @SerializedName("station_call_letters")
  private String mStationCallLetters;

  private boolean mSelected = false;
  private boolean mRecommended = false;
  private String mCategoryTitle;

  /**
   * Rebuilds a channel from stored values. It has no Urls, so the three image URLs must be passed
   * directly, and a fresh Recommendation holds the position and category id.
   */
  public Channel(long id, String title, String description, String formattedDescription, long parentChannelId,
                 String logoImageURL, String logoThumbImageURL, String bannerImageURL,
                 int recommendationPosition, long recommendationCategoryId, boolean isSelected, String categoryTitle,
                 boolean recommended, int recordingLimit) {
    mId = id;
    mTitle = title;
    mDescription = description;
    mFormattedDescription = formattedDescription;
    mParentChannelId = parentChannelId;
    mLogoImageUrl = logoImageURL;
    mLogoThumbImageUrl = logoThumbImageURL;
    mBannerImageUrl = bannerImageURL;
    mRecommendation = new Recommendation();
    mRecommendation.setPosition(recommendationPosition);
    mRecommendation.setCategoryId(recommendationCategoryId);
    mSelected = isSelected;
    mCategoryTitle = categoryTitle;
    mRecommended = recommended;
    mRecordingLimit = recordingLimit;
  }

  public Urls getUrls() { return mUrls; }
  public long getId() { return mId; }
  /**
   * A null or empty title yields "General"; for example, a channel stored with an empty category
   * title shows as General.
   */
  public String getCategoryTitle() { return TextUtils.isEmpty(mCategoryTitle) ? "General" : mCategoryTitle; }
  public String getTitle() { return mTitle; }
  public String getStationCallLetters() { return mStationCallLetters; }
  public String getDescription() { return mDescription; }
  public String getFormattedDescription() { return mFormattedDescription; }
  public long getParentChannelId() { return mParentChannelId; }
  /**
   * Caches the first successful lookup: once mLogoImageUrl is non-empty, later changes to mUrls
   * are not seen. When both the field and the nested logo image are missing, it returns the field
   * as it is, null or empty.
   */
  public String getLogoImageUrl() {

    if(TextUtils.isEmpty(mLogoImageUrl) && mUrls!=null && mUrls.getLogoImage()!=null)
      mLogoImageUrl = mUrls.getLogoImage().getBigUrl();

    return mLogoImageUrl;
  }
  public String getLogoThumbImageUrl() {

    if(TextUtils.isEmpty(mLogoThumbImageUrl) && mUrls!=null && mUrls.getLogoImage()!=null)
      mLogoThumbImageUrl = mUrls.getLogoImage().getThumbUrl();

    return mLogoThumbImageUrl;
  }
  /**
   * Uses the same lazy fill as the logo getters, but takes the banner image's big URL.
   */
  public String getBannerImageUrl() {

    if(TextUtils.isEmpty(mBannerImageUrl) && mUrls!=null && mUrls.getBannerImage()!=null)
      mBannerImageUrl = mUrls.getBannerImage().getBigUrl();

    return mBannerImageUrl;
  }
  /**
   * A limit of zero or below means none was set, so the current user's maximum recording duration
   * is used instead. For example, the default -1 returns that user value, while 30 returns 30.
   * EvdetecApp.getUser_2() must return a user whenever the field is unset.
   */
  public int getRecordingLimit() {

    if (mRecordingLimit <= 0) {
      return EvdetecApp.getUser_2().getMaxRecordingDuration();
    }

    return mRecordingLimit;
  }

  /**
   * Both recommendation getters fall back to 0 when no Recommendation object exists, as with a
   * JSON body lacking "recommendation".
   */
  private int getRecommendationPosition() {
    return mRecommendation == null ? 0 : mRecommendation.getPosition();
  }

  private long getRecommendationCategoryId() {
    return mRecommendation == null ? 0 : mRecommendation.getCategoryId();
  }

  public boolean isSelected() {

    return mSelected;
  }

  public boolean isWritable() { return mWritable;}

  public boolean isFollowing() { return mFollowing;}

  public void setSelected(boolean selected) {
    mSelected = selected;
  }

  public void setRecommended(boolean recommended) {
    mRecommended = recommended;
  }

  @Override
  public ContentValues toContentValues() {

    ContentValues contentValues = new ContentValues(14);
    contentValues.put(ChannelsTable.Field.ID.getName(), mId);
    contentValues.put(ChannelsTable.Field.TITLE.getName(), mTitle);
    contentValues.put(ChannelsTable.Field.DESCRIPTION.getName(), mDescription);
    contentValues.put(ChannelsTable.Field.FORMATTED_DESCRIPTION.getName(), mFormattedDescription);
    contentValues.put(ChannelsTable.Field.PARENT_CHANNEL_ID.getName(), mParentChannelId);
    contentValues.put(ChannelsTable.Field.LOGO_IMAGE_URL.getName(), getLogoImageUrl());
    contentValues.put(ChannelsTable.Field.LOGO_THUMB_IMAGE_URL.getName(), getLogoThumbImageUrl());
    contentValues.put(ChannelsTable.Field.BANNER_IMAGE_URL.getName(), getBannerImageUrl());
    contentValues.put(ChannelsTable.Field.RECOMMENDATION_POSITION.getName(), getRecommendationPosition());
    contentValues.put(ChannelsTable.Field.RECOMMENDATION_CATEGORY_ID.getName(), getRecommendationCategoryId());
    contentValues.put(ChannelsTable.Field.SELECTED.getName(), mSelected);
    contentValues.put(ChannelsTable.Field.RECOMMENDED.getName(), mRecommended);
    // Stores the resolved limit, so a row written with the user fallback keeps that number. A
    // channel rebuilt from it gets that fixed value and no longer follows the user's maximum.
    contentValues.put(ChannelsTable.Field.RECORDING_LIMIT.getName(), getRecordingLimit());
    return contentValues;
  }

  public void toggle() { mSelected = !mSelected; }

  /**
   * Field order here must match writeToParcel one for one. The Urls and Recommendation objects are
   * read with their own class loaders and come back null if they were written as null.
   */
  protected Channel(Parcel in)
  {
    mId = in.readLong();
    mTitle = in.readString();
    mDescription = in.readString();
    mFormattedDescription = in.readString();
    mParentChannelId = in.readLong();
    mUrls = in.readParcelable(Urls.class.getClassLoader());
    mRecommendation = in.readParcelable(Recommendation.class.getClassLoader());
    mSelected = in.readByte() != 0;
    mCategoryTitle = in.readString();
    mRecommended = in.readByte() != 0;
    mChannelId = in.readLong();
    mStreamId = in.readLong();
    mSubmissionStyle = in.readString();
    mWritable = in.readByte() != 0;
    mFollowing = in.readByte() != 0;
    mCreatedAt = in.readString();
    mRecordingLimit = in.readInt();
    // The raw URL fields are parceled after Urls, so URLs already cached by the getters survive
    // the trip.
    mLogoImageUrl = in.readString();
    mLogoThumbImageUrl = in.readString();
    mBannerImageUrl = in.readString();
  }

  @Override
  public int describeContents() {
    return 3;
  }

  /**
   * mStationCallLetters is not written, so a parceled copy returns null from
   * getStationCallLetters.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mId);
    dest.writeString(mTitle);
    dest.writeString(mDescription);
    dest.writeString(mFormattedDescription);
    dest.writeLong(mParentChannelId);
    dest.writeParcelable(mUrls, flags);
    dest.writeParcelable(mRecommendation, flags);
    dest.writeByte((byte) (mSelected ? 1 : 0));
    dest.writeString(mCategoryTitle);
    dest.writeByte((byte) (mRecommended ? 1 : 0));
    dest.writeLong(mChannelId);
    dest.writeLong(mStreamId);
    dest.writeString(mSubmissionStyle);
    dest.writeByte((byte) (mWritable ? 1 : 0));
    dest.writeByte((byte) (mFollowing ? 1 : 0));
    dest.writeString(mCreatedAt);
    dest.writeInt(mRecordingLimit);
    dest.writeString(mLogoImageUrl);
    dest.writeString(mLogoThumbImageUrl);
    dest.writeString(mBannerImageUrl);
  }

  public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
    @Override
    public Channel createFromParcel(Parcel in) {
      return new Channel(in);
    }

    @Override
    public Channel[] newArray(int size) {
      return new Channel[size];
    }
  };
}
