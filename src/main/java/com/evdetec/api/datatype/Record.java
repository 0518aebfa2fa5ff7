package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The recording limit inside the user's limits. Being in this package, it shadows
 * java.lang.Record for Limits.
 */
public class Record implements Parcelable {
    /**
     * The longest recording allowed, in the same unit as Limits' "duration".
     */
    @SerializedName("max_recording_duration")
    private int mMaxRecordingDuration;

    public int getMaxRecordingDuration() {
        return mMaxRecordingDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mMaxRecordingDuration);
    }

    protected Record(Parcel in) {
        this.mMaxRecordingDuration = in.readInt();
    }

    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
