/*
 * Top-level envelope of an API reply: window, version, timestamp and a Body. PlaylistDeserializer
 * is a Gson deserializer for the whole Response. It first binds every field with a plain Gson,
 * then re-reads body.playlist with GsonUtils.GsonImage(). The playlist is stored through a Body
 * setter chosen by its JSON shape.
 */
package com.evdetec.api.datatype;

import com.evdetec.api.datatype.gson.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Response {

    @SerializedName("window")
    private int mWindow;

    @SerializedName("version")
    private int mVersion;

    @SerializedName("timestamp")
    private long mTimestamp;

    @SerializedName("body")
    private Body mBody;

    public int getWindow() {
        return mWindow;
    }

    public int getVersion() {
        return mVersion;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public Body getBody() {
        return mBody;
    }

    public static class PlaylistDeserializer implements JsonDeserializer<Response> {
        @Override
        public Response deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // A fresh Gson is used instead of the context, which would route Response back into
            // this deserializer.
            Response response = new Gson().fromJson(json, Response.class);

            // Needs a top-level object whose body key is an object; without it bodyJsonObject is
            // null.
            JsonObject bodyJsonObject = json.getAsJsonObject().getAsJsonObject("body");

            // Without a playlist key the response is returned exactly as the plain Gson bound it.
            if (bodyJsonObject.has("playlist")) {
                JsonElement playlistJsonElement = bodyJsonObject.get("playlist");

                // "playlist": [{..},{..}] goes to setPlaylists with two entries; "playlist": {..}
                // goes to setPlaylist.
                if (playlistJsonElement.isJsonArray()) {
                    Playlist[] playlists = GsonUtils.GsonImage().fromJson(playlistJsonElement,
                            new TypeToken<Playlist[]>() {
                            }.getType());

                    response.getBody().setPlaylists(playlists);
                } else {
                    Playlist playlist = GsonUtils.GsonImage().fromJson(playlistJsonElement,
                            new TypeToken<Playlist>() {
                            }.getType());

                    response.getBody().setPlaylist(playlist);
                }
            }
            return response;
        }
    }
}
