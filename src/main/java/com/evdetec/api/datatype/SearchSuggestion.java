/*
 * Models one search suggestion (id, type, title, image), either parsed by Gson or rebuilt from
 * stored values, and flattens it to SearchSuggestionsTable columns and to a Parcel. Image URLs
 * resolve lazily. A stored URL string wins, and only a null or empty one falls back to the nested
 * Image. toContentValues reads through the getters so fallback URLs are saved. The parcel carries
 * both the Image and the two URL strings, so either source survives a round trip.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdetec.database.table.SearchSuggestionsTable;
import com.google.gson.annotations.SerializedName;

public class SearchSuggestion extends ApiDataType {

    @SerializedName("id")
    private long mId;

    @SerializedName("type")
    private String mType;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("image")
    private Image mImage;

    /**
     * Not bound to JSON; filled by the constructor, the parcel, or the lazy fallback in
     * getThumbImageUrl.
     */
    private String mThumbImageUrl;
    
    /**
     * Not bound to JSON; filled by the constructor, the parcel, or the fallback in getBigImageUrl.
     */
    private String mImageUrl;

    /**
     * The Image stays null here, so both URL getters return the passed strings as given, including
     * null.
     */
    public SearchSuggestion(long id, String type, String title, String thumbImageUrl,
                            String imageUrl) {
        super();
        mId = id;
        mType = type;
        mTitle = title;
        mThumbImageUrl = thumbImageUrl;
        mImageUrl = imageUrl;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBigImageUrl() {
    	// A null or empty URL falls back to the image's big URL when there is an image, and the
    	// result is cached so later calls skip the lookup.
    	if(TextUtils.isEmpty(mImageUrl) && mImage != null) {
    		mImageUrl = mImage.getBigUrl();
    	}
        return mImageUrl;
    }

    public String getThumbImageUrl() {
    	// An empty string counts as missing: "" with an image present becomes the image's thumb
    	// URL and stays cached.
    	if(TextUtils.isEmpty(mThumbImageUrl) && mImage != null) {
    		mThumbImageUrl = mImage.getThumbUrl();
    	}
        return mThumbImageUrl;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues(5);
        contentValues.put(SearchSuggestionsTable.Field.ID.getName(), mId);
        contentValues.put(SearchSuggestionsTable.Field.TYPE.getName(), mType);
        contentValues.put(SearchSuggestionsTable.Field.TITLE.getName(), mTitle);
        // Getters are used so URLs derived from the nested image are stored, not the raw fields.
        contentValues.put(SearchSuggestionsTable.Field.THUMB_IMAGE_URL.getName(), getThumbImageUrl());
        contentValues.put(SearchSuggestionsTable.Field.IMAGE_URL.getName(), getBigImageUrl());

        return contentValues;
    }
    
    /**
     * Case-sensitive exact match, so a type of "user" returns false.
     */
    public boolean isUserType() {
        return mType.equals("User");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mType);
        dest.writeString(this.mTitle);
        // The image is always written with flags 0, whatever flags the caller passed.
        dest.writeParcelable(this.mImage, 0);
        dest.writeString(this.mThumbImageUrl);
        dest.writeString(this.mImageUrl);
    }

    protected SearchSuggestion(Parcel in) {
        this.mId = in.readLong();
        this.mType = in.readString();
        this.mTitle = in.readString();
        this.mImage = in.readParcelable(Image.class.getClassLoader());
        this.mThumbImageUrl = in.readString();
        this.mImageUrl = in.readString();
    }

    public static final Parcelable.Creator<SearchSuggestion> CREATOR = new Parcelable.Creator<SearchSuggestion>() {
        @Override
        public SearchSuggestion createFromParcel(Parcel source) {
            return new SearchSuggestion(source);
        }

        @Override
        public SearchSuggestion[] newArray(int size) {
            return new SearchSuggestion[size];
        }
    };
}
