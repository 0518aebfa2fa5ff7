/*
 * Holds a clip's place description, read from JSON by Gson and passed between Android components
 * as a Parcelable. The parcel carries only that one string, which writeToParcel writes and the
 * Parcel constructor reads back.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Where an audio clip was recorded, as a readable description.
 */
public class Location implements Parcelable {
    @SerializedName("description")
    private String mDescription;

    public String getDescription() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDescription);
    }

    protected Location(Parcel in) {
        // If a null description was written, readString returns null, so getDescription can be
        // null after a round trip.
        this.mDescription = in.readString();
    }

    /**
     * Android looks up this static field to rebuild a Location from a parcel.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
