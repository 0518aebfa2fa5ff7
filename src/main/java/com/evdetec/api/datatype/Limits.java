/*
 * Holds the limits Gson reads from JSON: a duration, parallel and trickle flags, and an optional
 * nested Record. The one derived value is the maximum recording duration, which prefers Record's
 * value whenever a Record is present. Fields are parcelled in the order duration, parallel,
 * trickle, record.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Limits implements Parcelable {
    @SerializedName("duration")
    private int mDuration = 0;
    @SerializedName("parallel")
    private boolean mParallel = false;
    @SerializedName("trickle")
    private boolean mTrickle = false;
    @SerializedName("record")
    private Record mRecord;

    protected Limits(Parcel in) {
        mDuration = in.readInt();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        mParallel = in.readByte() != 0;
        mTrickle = in.readByte() != 0;
        mRecord = in.readParcelable(Record.class.getClassLoader());
    }

    /**
     * A present Record takes priority even if its value is lower. With duration 600 and a Record
     * giving 120, the result is 120. Without a Record, it is 600.
     */
    public int getMaxRecordingDuration() {
        return mRecord != null ? mRecord.getMaxRecordingDuration() : mDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDuration);
        dest.writeByte((byte) (mParallel ? 1 : 0));
        dest.writeByte((byte) (mTrickle ? 1 : 0));
        dest.writeParcelable(mRecord, 0);
    }

    public static final Parcelable.Creator<Limits> CREATOR = new Parcelable.Creator<Limits>() {
        @Override
        public Limits createFromParcel(Parcel source) {return new Limits(source);}

        @Override
        public Limits[] newArray(int size) {return new Limits[size];}
    };
}
