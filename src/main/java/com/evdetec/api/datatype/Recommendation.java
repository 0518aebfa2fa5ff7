package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Why a channel is recommended: for which category, and at which position in that category's
 * list. 0 in both means "not recommended".
 */
public class Recommendation implements Parcelable {
    @SerializedName("position")
    private int mPosition;
    @SerializedName("category_id")
    private long mCategoryId;

    public Recommendation() {
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Recommendation(Parcel): position, then category id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mPosition);
        dest.writeLong(this.mCategoryId);
    }

    protected Recommendation(Parcel in) {
        this.mPosition = in.readInt();
        this.mCategoryId = in.readLong();
    }

    public static final Parcelable.Creator<Recommendation> CREATOR = new Parcelable.Creator<Recommendation>() {
        @Override
        public Recommendation createFromParcel(Parcel source) {
            return new Recommendation(source);
        }

        @Override
        public Recommendation[] newArray(int size) {
            return new Recommendation[size];
        }
    };
}
