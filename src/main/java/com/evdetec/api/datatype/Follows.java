/*
 * Turns a JSON object whose "body" array mixes followed users and channels into one list of
 * ApiDataType. The deserializer checks each element's "type" string and parses it with
 * GsonUtils.GsonImage() as either User or Channel. The result is then held by a Follows wrapper
 * through its getter and setter.
 */
package com.evdetec.api.datatype;

import com.evdetec.api.datatype.gson.GsonUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Wrapper for follows. The follows can be of channels and users, that's why the custom json deserializer.
 */
public class Follows {

    private ArrayList<ApiDataType> mFollows;

    public ArrayList<ApiDataType> getFollows() {
        return mFollows;
    }

    public void setFollows(ArrayList<ApiDataType> follows) {
        this.mFollows = follows;
    }

    public static class FollowsDeserializer implements JsonDeserializer<ArrayList<ApiDataType>> {

        @Override
        public ArrayList<ApiDataType> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

            // Expects the incoming element to be an object with a "body" array; the list is
            // presized to that array's length.
            JsonArray bodyJsonArray = json.getAsJsonObject().getAsJsonArray("body");

            ArrayList<ApiDataType> follows = new ArrayList<ApiDataType>(bodyJsonArray.size());

            for (JsonElement followJsonElement : bodyJsonArray) {
                try {
                    // Only the exact string "User" selects User; every other type value is parsed
                    // as a Channel.
                    if (followJsonElement.getAsJsonObject().get("type").getAsString().equals("User")) {
                        follows.add(GsonUtils.GsonImage().fromJson(followJsonElement, User.class));
                    } else {
                        follows.add(GsonUtils.GsonImage().fromJson(followJsonElement, Channel.class));
                    }
                } catch (IncompatibleClassChangeError error) {
                    Crashlytics.logException(error);
                }
            }
            return follows;
        }
    }
}
