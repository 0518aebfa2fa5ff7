/*
 * Holds a pair of start and end strings that Gson reads from "start" and "end". It can be
 * parcelled, with both strings written and read back in the same start-then-end order.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Gradient implements Parcelable {
    @SerializedName("start")
    private String mStart;
    @SerializedName("end")
    private String mEnd;

    public Gradient(String startGradient, String endGradient) {
        this.mStart = startGradient;
        this.mEnd = endGradient;
    }

    public String getStart() {
        return mStart;
    }

    public String getEnd() {
        return mEnd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mStart);
        dest.writeString(this.mEnd);
    }

    /**
     * Reads start before end, matching writeToParcel; swapping the order would swap the two
     * values.
     */
    protected Gradient(Parcel in) {
        this.mStart = in.readString();
        this.mEnd = in.readString();
    }

    public static final Parcelable.Creator<Gradient> CREATOR = new Parcelable.Creator<Gradient>() {
        @Override
        public Gradient createFromParcel(Parcel source) {
            return new Gradient(source);
        }

        @Override
        public Gradient[] newArray(int size) {
            return new Gradient[size];
        }
    };
}
