/*
 * A content category that arrives from JSON through Gson, from stored columns through the long
 * constructor, or from a Parcel. It leaves either as ContentValues keyed by CategoriesTable field
 * names or as a Parcel. The selection flag is local state changed by setSelected or toggle, and
 * both outputs carry it. The two gradient colours live in a Gradient object and are read back
 * through getGradientStart and getGradientEnd.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.evdetec.database.table.CategoriesTable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class Category extends ApiDataType {

  @SerializedName("id")
  private long mId;

  @SerializedName("title")
  private String mTitle;

  @SerializedName("description")
  private String mDescription;

  /**
   * Filled only from JSON; neither toContentValues nor the Parcel form carries it, so copies made
   * those ways have it null.
   */
  @SerializedName("audio_clips")
  public AudioClip[] mAudioClips;

  @SerializedName("parent_id")
  private int mParentId;

  @SerializedName("priority")
  private int mPriority;

  @SerializedName("square_image_url")
  private String mImageURL;

  @SerializedName("banner_image_url")
  private String mBannerImageURL;

  @SerializedName("gradient")
  private Gradient mGradient;

  private boolean mSelected = false;

  /**
   * Builds a category from stored values; the two gradient strings are wrapped in a new Gradient
   * so the gradient getters have an object to read.
   */
  public Category(long id, int parentId, int priority, String title, String description, String imageURL, String bannerImageURL, boolean isSelected, String startGradient, String endGradient) {
    mId = id;
    mParentId = parentId;
    mPriority = priority;
    mTitle = title;
    mDescription = description;
    mImageURL = imageURL;
    mBannerImageURL = bannerImageURL;
    mSelected = isSelected;
    mGradient = new Gradient(startGradient, endGradient);
  }

  @Override
  public long getId() {
    return mId;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getGradientStart() {
    return mGradient.getStart();
  }

  public String getGradientEnd() {
    return mGradient.getEnd();
  }

  public String getDescription() { return mDescription; }

  public ArrayList<AudioClip> getAudioClips() { return new ArrayList<>(Arrays.asList(mAudioClips)); }

  public int getParentId() { return mParentId; }

  public int getPriority() { return mPriority; }

  public String getImageURL() { return mImageURL; }

  /**
   * Falls back to the square image URL when no banner was sent: a null banner with a square URL
   * set returns the square URL. toContentValues still stores the raw banner field.
   */
  public String getBannerImageURL() { return mBannerImageURL != null ? mBannerImageURL : getImageURL(); }

  public boolean isSelected() { return mSelected; }

  /**
   * Assigns and returns the new value, so the result always equals the argument.
   */
  public boolean setSelected(boolean selected) { return mSelected = selected; }

  public void toggle() { mSelected = !mSelected; }

  @Override
  public String toString() { return mTitle; }

  @Override
  public ContentValues toContentValues() {
    ContentValues contentValues = new ContentValues(10);
    contentValues.put(CategoriesTable.Field.ID.getName(), mId);
    contentValues.put(CategoriesTable.Field.TITLE.getName(), mTitle);
    contentValues.put(CategoriesTable.Field.DESCRIPTION.getName(), mDescription);
    contentValues.put(CategoriesTable.Field.PARENT_ID.getName(), mParentId);
    contentValues.put(CategoriesTable.Field.PRIORITY.getName(), mPriority);
    contentValues.put(CategoriesTable.Field.IMAGE_URL.getName(), mImageURL);
    contentValues.put(CategoriesTable.Field.IMAGE_BANNER_URL.getName(), mBannerImageURL);
    contentValues.put(CategoriesTable.Field.SELECTED.getName(), mSelected);
    // The gradient columns go through the getters, so mGradient must be non-null here.
    contentValues.put(CategoriesTable.Field.START_GRADIENT.getName(), getGradientStart());
    contentValues.put(CategoriesTable.Field.END_GRADIENT.getName(), getGradientEnd());
    return contentValues;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; any change to one must be
   * mirrored in the other.
   */
  protected Category(Parcel in) {
    mId = in.readLong();
    mTitle = in.readString();
    mDescription = in.readString();
    mParentId = in.readInt();
    mPriority = in.readInt();
    mImageURL = in.readString();
    mBannerImageURL = in.readString();
    // The selected flag travels as a byte, 1 for true and 0 for false.
    mSelected = in.readByte() != 0;
    mGradient = in.readParcelable(Gradient.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mId);
    dest.writeString(mTitle);
    dest.writeString(mDescription);
    dest.writeInt(mParentId);
    dest.writeInt(mPriority);
    dest.writeString(mImageURL);
    dest.writeString(mBannerImageURL);
    dest.writeByte((byte) (mSelected ? 1 : 0));
    dest.writeParcelable(mGradient, 0);
  }

  public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
    @Override
    public Category createFromParcel(Parcel in) {
      return new Category(in);
    }

    @Override
    public Category[] newArray(int size) {
      return new Category[size];
    }
  };
}
