/*
 * Gson-mapped holder for one string read from the JSON key "original".
 */
package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

public class BannerImage {

    @SerializedName("original")
    private String mOriginal;


    public String getOriginal() {
        return mOriginal;
    }


}
