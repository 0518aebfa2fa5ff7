package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the follows table: the id of a followed channel or user, and which of the two it is
 * (FollowsTable.TYPE_CHANNEL or FollowsTable.TYPE_USER).
 */
public class Follow {
    @SerializedName("id")
    private long mId;
    @SerializedName("type")
    private String mType;

    public Follow(long id, String type) {
        mId = id;
        mType = type;
    }
}
