/*
 * Represents one entry in a playlist: its membership id, its position, and the audio clip it
 * points to, either as a nested AudioClip from JSON or as a bare clip id. toContentValues turns it
 * into a MembershipsTable row. Both that row and the Parcel form go through getAudioClipId, so a
 * nested clip's id replaces any stored id. The playlist id is never in the JSON mapping, so it
 * comes from the constructor, the Parcel or setPlaylistId.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.evdetec.database.table.MembershipsTable;
import com.google.gson.annotations.SerializedName;

/**
 * A playlist membership, represented through the audioclip it refers to.
 */
public class Membership extends ApiDataType {

    @SerializedName("membership_id")
    private long mId;
    @SerializedName("membership_position")
    private int mPosition;
    @SerializedName("audio_clip")
    private AudioClip mAudioClip;
    /**
     * Used when no nested AudioClip is present, for example for memberships built from stored rows
     * through the four-argument constructor.
     */
    private long mAudioClipId;
    private long mPlaylistId;

    public Membership(long id, int position, long audioClipId, long playlistId) {
        this.mId = id;
        this.mPosition = position;
        this.mAudioClipId = audioClipId;
        this.mPlaylistId = playlistId;
    }

    @Override
    public long getId() {
        return mId;
    }


    public int getPosition() {
        return mPosition;
    }

    public void setPlaylistId(long playlistId) {
        mPlaylistId = playlistId;
    }

    /**
     * Has a side effect: when a nested clip exists, its id overwrites the stored id before
     * returning. Later calls therefore stay consistent even if the clip is removed afterwards.
     */
    public long getAudioClipId() {
        //sync data
        if (mAudioClip != null) {
            mAudioClipId = mAudioClip.getId();
        }
        return mAudioClipId;
    }

    public AudioClip getAudioClip() {
        return mAudioClip;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setAudioClip(AudioClip audioClip) {
        mAudioClip = audioClip;
    }

    @Override
    public int describeContents() {
        return 4;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeInt(this.mPosition);
        // The nested clip may be null. The Parcel constructor reads fields back in this same
        // order, with the clip between position and clip id.
        dest.writeParcelable(this.mAudioClip, 0);
        // Writes the field directly, not through getAudioClipId, so a stored id that was never
        // synced is parcelled as it is.
        dest.writeLong(this.mAudioClipId);
        dest.writeLong(this.mPlaylistId);
    }

    public Membership() {
    }

    protected Membership(Parcel in) {
        this.mId = in.readLong();
        this.mPosition = in.readInt();
        this.mAudioClip = in.readParcelable(AudioClip.class.getClassLoader());
        this.mAudioClipId = in.readLong();
        this.mPlaylistId = in.readLong();
    }

    public static final Parcelable.Creator<Membership> CREATOR = new Parcelable.Creator<Membership>() {
        @Override
        public Membership createFromParcel(Parcel source) {
            return new Membership(source);
        }

        @Override
        public Membership[] newArray(int size) {
            return new Membership[size];
        }
    };

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues(4);
        contentValues.put(MembershipsTable.Field.ID.getName(), mId);
        contentValues.put(MembershipsTable.Field.POSITION.getName(), mPosition);
        // Goes through getAudioClipId so the row stores the nested clip's id when one exists. For
        // example, a stored id of 0 with a nested clip whose id is 77 writes 77.
        contentValues.put(MembershipsTable.Field.AUDIO_CLIP_ID.getName(), getAudioClipId());
        contentValues.put(MembershipsTable.Field.PLAYLIST_ID.getName(), mPlaylistId);
        return contentValues;

    }
}
