/*
 * Holds a playlist either parsed from JSON by Gson through the SerializedName keys or built from
 * already-flattened values, and turns it into a PlaylistsTable row and a Parcel. The item count
 * and mosaic thumbnail each have two sources: a plain field and a nested Totals or MosaicImage
 * object. getCount and getMosaicThumb prefer the nested object when present and cache its value in
 * the plain field. toContentValues and writeToParcel read through those getters so the derived
 * values are stored. A parcelled copy keeps the thumbnail string but not the MosaicImage, and its
 * memberships list comes back empty.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.evdetec.database.table.PlaylistsTable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class Playlist extends ApiDataType {

    @SerializedName("id")
    private long mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("totals")
    private Totals mTotals;

    @SerializedName("mosaic_image")
    private MosaicImage mMosaicImage;

    @SerializedName("memberships")
    private Membership[] mMemberships;

    @SerializedName("owner_id")
    private long mOwnerId;

    @SerializedName("owner_type")
    private String mOwnerType;

    /**
     * Not bound to JSON; set by the constructor or the parcel, and overwritten by getCount
     * whenever totals exist.
     */
    private int mCount;
    private String mMosaicThumb;

    /**
     * Totals, mosaic image and memberships stay null here, so getCount and getMosaicThumb return
     * the given count and thumb unchanged.
     */
    public Playlist(long id, String title, String description,
                    int count, String mosaicThumb) {
        super();
        mId = id;
        mTitle = title;
        mDescription = description;
        mCount = count;
        mMosaicThumb = mosaicThumb;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public Totals getTotals() {
        return mTotals;
    }

    public MosaicImage getmMosaicImage() {
        return mMosaicImage;
    }

    /**
     * Totals win over the stored count: a count of 3 with totals reporting 7 returns 7 and leaves
     * mCount at 7.
     */
    public int getCount() {
        if (mTotals != null)
            mCount = mTotals.getCount();

        return mCount;
    }

    /**
     * Each call builds a new list, so callers can change it without touching the array; a null
     * array gives an empty list.
     */
    public ArrayList<Membership> getMemberships() {
        if (mMemberships == null)
            return new ArrayList<>();

        return new ArrayList<>(Arrays.asList(mMemberships));
    }

    /**
     * Unlike the count, the thumb is replaced on every call while a mosaic image exists, even if a
     * thumb was already set.
     */
    public String getMosaicThumb() {
        if(mMosaicImage != null)
            mMosaicThumb = mMosaicImage.getThumbUrl();

        return mMosaicThumb;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues(5);
        contentValues.put(PlaylistsTable.Field.ID.getName(), mId);
        contentValues.put(PlaylistsTable.Field.TITLE.getName(), mTitle);
        contentValues.put(PlaylistsTable.Field.DESCRIPTION.getName(), mDescription);
        // Goes through the getters so the totals and mosaic-image values reach the row.
        contentValues.put(PlaylistsTable.Field.COUNT.getName(), getCount());
        contentValues.put(PlaylistsTable.Field.MOSAIC_THUMB.getName(), getMosaicThumb());

        return contentValues;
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
        dest.writeString(this.mTitle);
        dest.writeString(this.mDescription);
        dest.writeParcelable(this.mTotals, flags);
        dest.writeInt(this.mCount);
        // The mosaic image itself is not parcelled, so its thumb URL is flattened into the string
        // here.
        dest.writeString(getMosaicThumb());
    }

    protected Playlist(Parcel in) {
        this.mId = in.readLong();
        this.mTitle = in.readString();
        this.mDescription = in.readString();
        this.mTotals = in.readParcelable(Totals.class.getClassLoader());
        this.mCount = in.readInt();
        this.mMosaicThumb = in.readString();
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
