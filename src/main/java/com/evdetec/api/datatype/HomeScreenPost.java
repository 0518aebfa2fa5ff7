/*
 * Holds one home-screen entry as Gson reads it: an id, a title with its URL, a subtitle, a
 * position, an Image and an AudioClip. The entry can be passed in a Parcel, where writeToParcel
 * and the Parcel constructor must keep the same field order. Both nested objects travel as
 * parcelables. getImageUrl hands off to Image, so the URL it returns follows Image's fallback
 * rules.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * This class wraps an audioclip and a link shown on the home screen.
 */
public class HomeScreenPost implements Parcelable{
    @SerializedName("id")
    public long mId;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("title_url")
    public String mTitleUrl;
    @SerializedName("subtitle")
    public String mSubTitle;
    @SerializedName("position")
    public int mPosition;
    @SerializedName("image")
    public Image mImage;
    @SerializedName("audio_clip")
    public AudioClip mAudioClip;

    public AudioClip getAudioClip() {
        return mAudioClip;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleUrl() {
        return mTitleUrl;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public int getPosition() {
        return mPosition;
    }

    public Image getImage() {
        return mImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is fixed: id, title, title URL, subtitle, position, image, then audio clip. The
     * protected constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mTitleUrl);
        dest.writeString(this.mSubTitle);
        dest.writeInt(this.mPosition);
        // Writes with flags 0. A null image or audio clip is written as a null parcelable and read
        // back as null.
        dest.writeParcelable(this.mImage, 0);
        dest.writeParcelable(this.mAudioClip, 0);
    }

    protected HomeScreenPost(Parcel in) {
        this.mId = in.readLong();
        this.mTitle = in.readString();
        this.mTitleUrl = in.readString();
        this.mSubTitle = in.readString();
        this.mPosition = in.readInt();
        // Each nested object is read with its own class's loader, so the Parcel can find that
        // class's CREATOR.
        this.mImage = in.readParcelable(Image.class.getClassLoader());
        this.mAudioClip = in.readParcelable(AudioClip.class.getClassLoader());
    }

    public static final Parcelable.Creator<HomeScreenPost> CREATOR = new Parcelable.Creator<HomeScreenPost>() {
        @Override
        public HomeScreenPost createFromParcel(Parcel source) {
            return new HomeScreenPost(source);
        }

        @Override
        public HomeScreenPost[] newArray(int size) {
            return new HomeScreenPost[size];
        }
    };

    /**
     * Easy method to return original url image
     *
     * @return string value of original image url
     */
    public String getImageUrl() {
        // A post without an image returns null here. On
        // low-RAM devices this returns the thumbnail URL.
        return mImage == null ? null : mImage.getOriginalUrl();
    }
}
