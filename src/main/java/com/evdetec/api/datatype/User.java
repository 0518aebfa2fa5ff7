/*
 * Models a user profile parsed by Gson from API keys or rebuilt from stored columns, and flattens
 * it to UsersTable ContentValues and to a Parcel. Several values have two sources: a plain field
 * set by the constructor or parcel, and a nested Limits, Counts or Urls object. Their getters
 * choose between the two and cache the chosen value in the plain field. toContentValues and
 * writeToParcel read through those getters, so derived values reach the row and the parcel. The
 * Parcel constructor restores both the nested objects and the plain fields.
 */
package com.evdetec.api.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdetec.database.table.UsersTable;
import com.google.gson.annotations.SerializedName;

public class User extends ApiDataType  {

    @SerializedName("id")
    private long mId;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("full_name")
    private String mFullName;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("profile_description")
    private String mProfileDescription;

    @SerializedName("profile_location")
    private String mProfileLocation;

    /**
     * Defaults to 0 when the key is absent; replaced by the Limits value whenever Limits is
     * present.
     */
    @SerializedName("internal_recording_limit")
    private int mRecordingLimit = 0;

    /**
     * Filled from this JSON key or, when empty, from the Urls profile image in
     * getProfileBigImageUrl.
     */
    @SerializedName("internal_profile_big_image_url")
    private String mProfileBigImageUrl;

    @SerializedName("internal_profile_thumb_image_url")
    private String mProfileThumbImageUrl;

    @SerializedName("errors")
    private Errors mErrors;

    @SerializedName("counts")
    private Counts mCounts;

    @SerializedName("limits")
    private Limits mLimits;

    @SerializedName("following_enabled")
    private boolean mFollowingEnabled;

    @SerializedName("messaging_enabled")
    private boolean mMessagingEnabled;

    @SerializedName("urls")
    private Urls mURLs;

    /**
     * The three counts below are not bound to JSON. A value of 0 or less sends the getter to
     * Counts, so the -1 default of mNumberFollows acts the same as 0.
     */
    private int mNumberPlaylists;

    private int mNumberFollowers;

    private int mNumberFollows = -1;

    /**
     * Nested objects stay null here, so counts above 0 are returned as given; counts of 0 or less
     * read as 0.
     */
    public User(long id, String username, String fullName, String profileDescription,
                String profileLocation, String profileImageURL,  String profileThumbImageURL,
                int recordingLimit, int numberPlaylists, int numberFollowers,
                int numberFollows) {
        super();
        mId = id;
        mUsername = username;
        mFullName = fullName;
        mProfileDescription = profileDescription;
        mProfileLocation = profileLocation;
        mProfileBigImageUrl = profileImageURL;
        mProfileThumbImageUrl = profileThumbImageURL;
        mRecordingLimit = recordingLimit;
        mNumberPlaylists = numberPlaylists;
        mNumberFollowers = numberFollowers;
        mNumberFollows = numberFollows;
    }

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /**
     * A null username reads as "Anonymous", but toContentValues and the parcel write the raw
     * field, so null is stored as null.
     */
    public String getUsername() {
        return mUsername != null ? mUsername : "Anonymous";
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        this.mFullName = fullName;
    }

    public String getProfileDescription() {
        return mProfileDescription;
    }

    public void setProfileDescription(String profileDescription) {
        this.mProfileDescription = profileDescription;
    }

    /**
     * Limits always override: a stored limit of 60 with Limits reporting 120 returns 120 and keeps
     * 120 in the field.
     */
    public int getMaxRecordingDuration() {
        if (mLimits != null) {
            mRecordingLimit = mLimits.getMaxRecordingDuration();
        }

        return mRecordingLimit;
    }

    public String getProfileLocation() {
        return mProfileLocation;
    }

    public void setProfileLocation(String profileLocation) {
        this.mProfileLocation = profileLocation;
    }

    public Errors getErrors() {
        return mErrors;
    }

    public void setErrors(Errors errors) {
        mErrors = errors;
    }

    public Counts getCounts() {
        return mCounts;
    }

    public void setCounts(Counts counts) {
        mCounts = counts;
    }

    public Limits getLimits() {
        return mLimits;
    }

    public void setLimits(Limits limits) {
        mLimits = limits;
    }

    public boolean isFollowingEnabled() {
        return mFollowingEnabled;
    }

    public void setFollowingEnabled(boolean mFollowingEnabled) {
        this.mFollowingEnabled = mFollowingEnabled;
    }


    public String getProfileBigImageUrl() {
        // Falls back only when the URL is null or empty and both Urls and its profile image exist.
        if (TextUtils.isEmpty(mProfileBigImageUrl) && mURLs != null && mURLs.getProfileImage() != null)
            mProfileBigImageUrl = mURLs.getProfileImage().getBigUrl();

        return mProfileBigImageUrl;
    }

    public String getProfileThumbImageUrl() {
        if (TextUtils.isEmpty(mProfileThumbImageUrl) && mURLs != null && mURLs.getProfileImage() != null)
            mProfileThumbImageUrl =  mURLs.getProfileImage().getThumbUrl();

        return mProfileThumbImageUrl;
    }

    public void setProfileThumbImageUrl(String profileThumbImageUrl) {
        this.mProfileThumbImageUrl = profileThumbImageUrl;
    }

    /**
     * Null when there is no Urls object.
     */
    public String getWebsite() {
        return mURLs != null ? mURLs.getWebsite() : null;
    }

    /**
     * A positive cached count wins; otherwise Counts supplies it, e.g. 0 cached with Counts
     * reporting 5 returns 5 and caches it. A count of 0 from Counts is asked for again on the next
     * call.
     */
    public int getNumberPlaylists() {
        int numberPlaylists;

        if (mNumberPlaylists > 0) {
            numberPlaylists = mNumberPlaylists;
        } else {
            if (getCounts() != null) {
                mNumberPlaylists = getCounts().getPlaylists();
                numberPlaylists = mNumberPlaylists;
            } else
                numberPlaylists = 0;

        }

        return numberPlaylists;
    }

    /**
     * Same choice as getNumberPlaylists, with the followers value of Counts.
     */
    public int getNumberFollowers() {

        int numberFollowers;

        if (mNumberFollowers > 0) {
            numberFollowers = mNumberFollowers;
        } else {
            if (getCounts() != null) {
                mNumberFollowers = getCounts().getFollowers();
                numberFollowers = mNumberFollowers;
            } else
                numberFollowers = 0;
        }

        return numberFollowers;
    }

    /**
     * Same choice again using the followings value of Counts; with no Counts, the -1 default reads
     * as 0.
     */
    public int getNumberFollows() {

        int numberFollows;

        if (mNumberFollows > 0) {
            numberFollows = mNumberFollows;
        } else {
            if (getCounts() != null) {
                mNumberFollows = getCounts().getFollowings();
                numberFollows = mNumberFollows;
            } else
                numberFollows = 0;
        }

        return numberFollows;
    }

    public Urls getURLs() {
        return mURLs;
    }

    public void setURLs(Urls mURLs) {
        this.mURLs = mURLs;
    }

    public String getEmail() {
        return mEmail;
    }

    @Override
    public int describeContents() {
        return 2;
    }

    /**
     * Write order must match the read order in the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mUsername);
        dest.writeString(this.mFullName);
        dest.writeString(this.mProfileDescription);
        dest.writeString(this.mProfileLocation);
        dest.writeParcelable(this.mErrors, flags);
        dest.writeParcelable(this.mCounts, flags);
        dest.writeParcelable(this.mLimits, flags);
        // Booleans go as one byte each, 1 or 0, and are read back as true for any nonzero byte.
        dest.writeByte(mFollowingEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(mMessagingEnabled ? (byte) 1 : (byte) 0);
        // Urls is always written with flags 0, whatever flags the caller passed.
        dest.writeParcelable(this.mURLs, 0);
        dest.writeString(this.mEmail);
        // Derived values from the getters are written into the plain-field slots, so the parcelled
        // copy has them even if a nested object is null.
        dest.writeInt(getMaxRecordingDuration());
        dest.writeString(getProfileBigImageUrl());
        dest.writeString(getProfileThumbImageUrl());
        dest.writeInt(getNumberPlaylists());
        dest.writeInt(getNumberFollowers());
        dest.writeInt(getNumberFollows());
    }

    protected User(Parcel in) {
        this.mId = in.readLong();
        this.mUsername = in.readString();
        this.mFullName = in.readString();
        this.mProfileDescription = in.readString();
        this.mProfileLocation = in.readString();
        this.mErrors = in.readParcelable(Errors.class.getClassLoader());
        this.mCounts = in.readParcelable(Counts.class.getClassLoader());
        this.mLimits = in.readParcelable(Limits.class.getClassLoader());
        this.mFollowingEnabled = in.readByte() != 0;
        this.mMessagingEnabled = in.readByte() != 0;
        this.mURLs = in.readParcelable(Urls.class.getClassLoader());
        this.mEmail = in.readString();
        this.mRecordingLimit = in.readInt();
        this.mProfileBigImageUrl = in.readString();
        this.mProfileThumbImageUrl = in.readString();
        this.mNumberPlaylists = in.readInt();
        this.mNumberFollowers = in.readInt();
        this.mNumberFollows = in.readInt();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public ContentValues toContentValues() {
        // Capacity 11 matches the eleven columns put below.
        ContentValues contentValues = new ContentValues(11);

        contentValues.put(UsersTable.Field.ID.getName(), mId);
        // The raw username is stored, not the "Anonymous" fallback of getUsername.
        contentValues.put(UsersTable.Field.USERNAME.getName(), mUsername);
        contentValues.put(UsersTable.Field.FULL_NAME.getName(), mFullName);
        contentValues.put(UsersTable.Field.PROFILE_DESCRIPTION.getName(), mProfileDescription);
        contentValues.put(UsersTable.Field.PROFILE_LOCATION.getName(), mProfileLocation);
        // From here on the getters are used, so URLs, limit and counts derived from nested objects
        // reach the row.
        contentValues.put(UsersTable.Field.PROFILE_IMAGE_URL.getName(), getProfileBigImageUrl());
        contentValues.put(UsersTable.Field.PROFILE_THUMB_IMAGE_URL.getName(), getProfileThumbImageUrl());
        contentValues.put(UsersTable.Field.RECORDING_LIMIT.getName(), getMaxRecordingDuration());
        contentValues.put(UsersTable.Field.NUMBER_OF_PLAYLISTS.getName(), getNumberPlaylists());
        contentValues.put(UsersTable.Field.NUMBER_OF_FOLLOWERS.getName(), getNumberFollowers());
        contentValues.put(UsersTable.Field.NUMBER_OF_FOLLOWS.getName(), getNumberFollows());

        return contentValues;
    }
}
