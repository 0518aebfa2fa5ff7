package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

/**
 * The picture made from a playlist's clip images.
 */
public class MosaicImage {
    @SerializedName("thumb_url")
    private String mThumbUrl;

    public String getThumbUrl() {
        return mThumbUrl;
    }
}
