package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on an audio clip, with the user who wrote it.
 */
public class Comment {
    @SerializedName("id")
    private long mId;
    @SerializedName("body")
    private String mBody;
    /**
     * UTC, as "yyyy-MM-dd'T'HH:mm:ss'Z'".
     */
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("user")
    private User mUser;

    public long getId() {
        return mId;
    }

    public String getBody() {
        return mBody;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public User getUser() {
        return mUser;
    }
}
