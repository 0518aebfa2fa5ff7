/*
 * Holds a channel's id, title and recording limit. It is built only through its constructor or a
 * Parcel, since it has no JSON keys. The recording limit is the only field that can change after
 * construction. The parcel carries id, limit and title in that order, which differs from the field
 * order.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class UserMembershipChannel extends ApiDataType {

    private long mId;
    private String mTitle;
    private int mRecordingLimit;

    public UserMembershipChannel(long id, String title, int recordingLimit) {
        super();

        mId = id;
        mTitle = title;
        mRecordingLimit = recordingLimit;
    }

    /**
     * Yields null rather than a column map, so any caller storing this type must handle null.
     */
    @Override
    public ContentValues toContentValues() {
        return null;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getRecordingLimit() {
        return mRecordingLimit;
    }

    public void setRecordingLimit(int mRecordingLimit) {
        this.mRecordingLimit = mRecordingLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is id, recording limit, title; the Parcel constructor reads in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeInt(this.mRecordingLimit);
        dest.writeString(this.mTitle);
    }

    protected UserMembershipChannel(Parcel in) {
        this.mId = in.readLong();
        this.mRecordingLimit = in.readInt();
        this.mTitle = in.readString();
    }

    public static final Parcelable.Creator<UserMembershipChannel> CREATOR = new Parcelable.Creator<UserMembershipChannel>() {
        @Override
        public UserMembershipChannel createFromParcel(Parcel source) {
            return new UserMembershipChannel(source);
        }

        @Override
        public UserMembershipChannel[] newArray(int size) {
            return new UserMembershipChannel[size];
        }
    };
}
