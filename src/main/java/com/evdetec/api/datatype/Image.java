/*
 * Keeps original, thumbnail and big URLs for one image. Each getter picks the first non-empty URL
 * in its own preference order and falls back to a local placeholder, and the original and big
 * getters switch to the thumbnail order on low-RAM devices. ImageDeserializer builds an Image from
 * JSON keys "original", "thumb" and "big", each given either as a plain string or as an object
 * with a "url" field. The three URLs are parcelled in original, thumb, big order.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdetec.EvdetecApp;
import com.evdetec.util.GenericUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class Image implements Parcelable {
    @SerializedName("internal_original_image_url")
    private String mOriginalUrl;
    @SerializedName("internal_thumb_image_url")
    private String mThumbUrl;
    @SerializedName("internal_big_image_url")
    private String mBigUrl;

    public Image(String originalUrl, String thumbUrl, String bigUrl) {
        mOriginalUrl = originalUrl;
        mThumbUrl = thumbUrl;
        mBigUrl = bigUrl;
    }

    /**
     * On a normal device the order is original, big, thumbnail, then the placeholder; on a low-RAM
     * device it uses getThumbUrl's order instead. For example, with original empty, big "b" and
     * thumb "t", a normal device gets "b" and a low-RAM device gets "t".
     */
    public String getOriginalUrl() {
        return EvdetecApp.isLowRamDevice()
                ? getThumbUrl()
                : !TextUtils.isEmpty(mOriginalUrl)
                ? mOriginalUrl
                : !TextUtils.isEmpty(mBigUrl)
                ? mBigUrl
                : !TextUtils.isEmpty(mThumbUrl)
                ? mThumbUrl
                : GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
    }

    /**
     * Prefers the smallest image: thumbnail, then big, then original, then the placeholder.
     * TextUtils.isEmpty treats null and "" the same.
     */
    public String getThumbUrl() {
        return !TextUtils.isEmpty(mThumbUrl)
                ? mThumbUrl
                : !TextUtils.isEmpty(mBigUrl)
                ? mBigUrl
                : !TextUtils.isEmpty(mOriginalUrl)
                ? mOriginalUrl
                : GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
    }

    /**
     * Prefers big, then thumbnail, then original; unlike getOriginalUrl, it tries the thumbnail
     * before the original.
     */
    public String getBigUrl() {
        return EvdetecApp.isLowRamDevice()
                ? getThumbUrl()
                : !TextUtils.isEmpty(mBigUrl)
                ? mBigUrl
                : !TextUtils.isEmpty(mThumbUrl)
                ? mThumbUrl
                : !TextUtils.isEmpty(mOriginalUrl)
                ? mOriginalUrl
                : GenericUtils.IMAGE_PLACEHOLDER_LOCAL_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mOriginalUrl);
        dest.writeString(this.mThumbUrl);
        dest.writeString(this.mBigUrl);
    }

    public Image() {
    }

    /**
     * Reads original, thumb, big, the same order writeToParcel writes them.
     */
    protected Image(Parcel in) {
        this.mOriginalUrl = in.readString();
        this.mThumbUrl = in.readString();
        this.mBigUrl = in.readString();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * Builds the Image directly from the keys "original", "thumb" and "big". When this
     * deserializer is used, the internal_* names on the fields do not apply.
     */
    public static class ImageDeserializer implements JsonDeserializer<Image> {

        @Override
        public Image deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();

            return new Image(getImageUrl(jsonObject, "original"), getImageUrl(jsonObject, "thumb"), getImageUrl(jsonObject, "big"));
        }

        /**
         * A missing or JSON-null key gives null. An object value yields its "url" string, and any
         * other value is read as a string. For example, {"thumb":{"url":"t"},"big":"b"} gives
         * original null, thumb "t" and big "b".
         */
        private String getImageUrl(JsonObject jsonObject, String type) {
            return jsonObject.has(type) && !jsonObject.get(type).isJsonNull()
                    ? jsonObject.get(type).isJsonObject()
                    ? jsonObject.getAsJsonObject(type).getAsJsonPrimitive("url").getAsString()
                    : jsonObject.getAsJsonPrimitive(type).getAsString()
                    : null;
        }
    }
}
