/*
 * Groups the link values of a JSON object: four nested Image objects and two strings, all filled
 * by Gson through SerializedName keys. Apart from Gson, instances are made only through the Parcel
 * constructor. User reads the profile image and website from here. Each image is parcelled with
 * writeParcelable and read back with the Image class loader, so a null image stays null.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Urls implements Parcelable {

    @SerializedName("logo_image")
    private Image mLogoImage;

    @SerializedName("banner_image")
    private Image mBannerImage;

    @SerializedName("profile_image")
    private Image mProfileImage;

    @SerializedName("post_image")
    private Image mPostImage;

    @SerializedName("website")
    private String mWebsite;

    @SerializedName("high_mp3")
    private String mHighMp3;

    public Image getPostImage() {
        return mPostImage;
    }

    public Image getLogoImage() {
        return mLogoImage;
    }

    public Image getBannerImage() {
        return mBannerImage;
    }

    public Image getProfileImage() {
        return mProfileImage;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getHighMp3() {
        return mHighMp3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The four images and then the two strings; the Parcel constructor must read them in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mLogoImage, flags);
        dest.writeParcelable(this.mBannerImage, flags);
        dest.writeParcelable(this.mProfileImage, flags);
        dest.writeParcelable(this.mPostImage, flags);
        dest.writeString(this.mWebsite);
        dest.writeString(this.mHighMp3);
    }

    /**
     * Each read must match the write at the same position; reordering one side shifts every later
     * field.
     */
    protected Urls(Parcel in) {
        this.mLogoImage = in.readParcelable(Image.class.getClassLoader());
        this.mBannerImage = in.readParcelable(Image.class.getClassLoader());
        this.mProfileImage = in.readParcelable(Image.class.getClassLoader());
        this.mPostImage = in.readParcelable(Image.class.getClassLoader());
        this.mWebsite = in.readString();
        this.mHighMp3 = in.readString();
    }

    public static final Creator<Urls> CREATOR = new Creator<Urls>() {
        @Override
        public Urls createFromParcel(Parcel source) {
            return new Urls(source);
        }

        @Override
        public Urls[] newArray(int size) {
            return new Urls[size];
        }
    };
}
