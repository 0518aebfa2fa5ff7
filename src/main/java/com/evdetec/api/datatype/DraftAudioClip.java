/*
 * Holds the editable fields of an audio clip that has not been published and moves them between
 * three forms: constructor arguments, a DraftAudioClipsTable row built by toContentValues, and a
 * Parcel. writeToParcel and the Parcel constructor must read and write the fields in the same
 * order. getId returns the creation value rather than a separate id, so two drafts built with the
 * same creation value report the same id. getMaxRecordingTime reads the stored membership channels
 * and the current user, so it depends on shared state outside the object.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.evdetec.EvdetecApp;
import com.evdetec.SharedPrefs;
import com.evdetec.database.table.DraftAudioClipsTable;

import java.util.List;

/**
 * An audioclip that hasn't been created and
 * published yet.
 */
public class DraftAudioClip extends ApiDataType {

    private String mTitle = "";
    private String mDescription = "";
    private String mMp3URL = "";
    private String mImageUri;
    private long mCreatedAt = 0;
    private long mTargetChannelId;
    private long mCategoryId = -1;
    private int mDuration;
    private String mUUID;
    private boolean mIsLocalFile = false;
    public static final String TAG = DraftAudioClip.class.getSimpleName();

    /**
     * Uses the target channel's own recording limit only when the draft targets a channel (id
     * above zero), that channel is in the stored membership list, and its limit is positive.
     * Otherwise it falls back to the user's maximum. For example, with target 42 and channel 42
     * limited to 300, the result is 300. If channel 42 has limit 0, or no channel 42 is listed,
     * the user's maximum is used.
     */
    public int getMaxRecordingTime() {
        if (getChannelTargetId() > 0) {
            List<UserMembershipChannel> userMembershipChannels = SharedPrefs.getInstance().getUserMembershipChannels();
            for (UserMembershipChannel userMembershipChannel : userMembershipChannels) {
                if (userMembershipChannel.getId() == getChannelTargetId()) {
                    if (userMembershipChannel.getRecordingLimit() > 0) {
                        return userMembershipChannel.getRecordingLimit();
                    }
                    // The ids match, so no later entry can apply; stop scanning and fall through
                    // to the user limit.
                    break;
                }
            }
        }
        return EvdetecApp.getUser_2().getMaxRecordingDuration();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public long createdAt() {
        return mCreatedAt;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public long getChannelTargetId() {
        return mTargetChannelId;
    }

    public String getMp3URL() {
        return mMp3URL;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setMp3URL(String mp3URL) {
        mMp3URL = mp3URL;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setImageUri(String uri) {
        mImageUri = uri;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public boolean isLocalFile() {
        return mIsLocalFile;
    }

    public void setIsLocalFile(boolean isLocalFile) {
        mIsLocalFile = isLocalFile;
    }

    @Override
    public ContentValues toContentValues() {
        // The capacity of 10 matches the ten columns put below.
        ContentValues contentValues = new ContentValues(10);
        contentValues.put(DraftAudioClipsTable.Field.TITLE.getName(), mTitle);
        contentValues.put(DraftAudioClipsTable.Field.DESCRIPTION.getName(), mDescription);
        contentValues.put(DraftAudioClipsTable.Field.MP3_URL.getName(), mMp3URL);
        contentValues.put(DraftAudioClipsTable.Field.CREATED_AT.getName(), mCreatedAt);
        contentValues.put(DraftAudioClipsTable.Field.IMAGE_URI.getName(), mImageUri);
        contentValues.put(DraftAudioClipsTable.Field.DURATION.getName(), mDuration);
        contentValues.put(DraftAudioClipsTable.Field.TARGET_CHANNEL_ID.getName(), mTargetChannelId);
        contentValues.put(DraftAudioClipsTable.Field.CATEGORY_ID.getName(), mCategoryId);
        contentValues.put(DraftAudioClipsTable.Field.UUID.getName(), mUUID);
        // The boolean goes into ContentValues as a Boolean; how it is stored is left to the table.
        contentValues.put(DraftAudioClipsTable.Field.IS_LOCAL_FILE.getName(), mIsLocalFile);
        return contentValues;
    }

    @Override
    public long getId() {
        // The creation value doubles as the draft's identity, so drafts need distinct creation
        // values.
        return mCreatedAt;
    }

    public DraftAudioClip(String title, String description, String mp3URL, long createdAt, String imageUri, int duration, long targetId,
                          long categoryId, String uuid) {
        // Drafts built without the flag are treated as not local.
        this(title, description, mp3URL, createdAt, imageUri, duration, targetId, categoryId, uuid, false);
    }

    public DraftAudioClip(String title, String description, String mp3URL, long createdAt, String imageUri, int duration, long targetId,
                          long categoryId, String uuid, boolean isLocalFile) {
        mTitle = title;
        mDescription = description;
        mMp3URL = mp3URL;
        mCreatedAt = createdAt;
        mImageUri = imageUri;
        mDuration = duration;
        mTargetChannelId = targetId;
        mCategoryId = categoryId;
        mUUID = uuid;
        mIsLocalFile = isLocalFile;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing either method alone
     * shifts every later field.
     */
    protected DraftAudioClip(Parcel in) {
        mTitle = in.readString();
        mDescription = in.readString();
        mMp3URL = in.readString();
        mCreatedAt = in.readLong();
        mImageUri = in.readString();
        mDuration = in.readInt();
        mTargetChannelId = in.readLong();
        mCategoryId = in.readLong();
        mUUID = in.readString();
        // The flag travels as a single byte: any non-zero byte reads back as true.
        mIsLocalFile = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mMp3URL);
        dest.writeLong(mCreatedAt);
        dest.writeString(mImageUri);
        dest.writeInt(mDuration);
        dest.writeLong(mTargetChannelId);
        dest.writeLong(mCategoryId);
        dest.writeString(mUUID);
        dest.writeByte((byte) (mIsLocalFile ? 1 : 0));
    }

    public static final Parcelable.Creator<DraftAudioClip> CREATOR = new Parcelable.Creator<DraftAudioClip>() {
        @Override
        public DraftAudioClip createFromParcel(Parcel in) {
            return new DraftAudioClip(in);
        }

        @Override
        public DraftAudioClip[] newArray(int size) {
            return new DraftAudioClip[size];
        }
    };

    @NonNull
    public String getImageUriWithSchemePrefix() {
        // Prepends the file scheme to the stored path, for consumers that need a URI rather than a
        // bare path.
        return "file://" + mImageUri;
    }

    @NonNull
    public String getImageUriWithNoSchemePrefix() {
        return mImageUri;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setTargetId(long targetId) {
        mTargetChannelId = targetId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }
}
