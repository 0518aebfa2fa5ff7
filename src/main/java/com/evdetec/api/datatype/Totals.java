/*
 * Carries a list's item count from the API's JSON and between Android components as a Parcelable.
 * writeToParcel writes the single int, and the Parcel constructor reads it back.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The total number of items in a list the API returns, e.g. the clips of a playlist.
 */
public class Totals implements Parcelable {
    /**
     * Stays 0 when the JSON has no count field, since Gson leaves an absent int at its default.
     */
    @SerializedName("count")
    private int mCount;

    public int getCount() {
        return mCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mCount);
    }

    protected Totals(Parcel in) {
        this.mCount = in.readInt();
    }

    public static final Parcelable.Creator<Totals> CREATOR = new Parcelable.Creator<Totals>() {
        @Override
        public Totals createFromParcel(Parcel source) {
            return new Totals(source);
        }

        @Override
        public Totals[] newArray(int size) {
            return new Totals[size];
        }
    };
}
