package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

/**
 * A region the user can pick in the profile. The API marks the user's current one as selected.
 */
public class Region {
    @SerializedName("id")
    private long mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("selected")
    private boolean mSelected;

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isSelected() {
        return mSelected;
    }
}
