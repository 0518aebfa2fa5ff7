/*
 * Builds Gson instances that each register one custom deserializer, for Image, for a list of
 * ApiDataType, and for Response. Every call returns a new Gson, so callers can reuse the instance
 * they get.
 */
package com.evdetec.api.datatype.gson;

import com.evdetec.api.datatype.ApiDataType;
import com.evdetec.api.datatype.Follows;
import com.evdetec.api.datatype.Image;
import com.evdetec.api.datatype.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtils {

    public static Gson GsonImage(){
        return new GsonBuilder().registerTypeAdapter(Image.class, new Image.ImageDeserializer()).create();
    }

    public static Gson GsonFollows(){

        // The anonymous TypeToken subclass keeps the generic ArrayList<ApiDataType> type, so the
        // adapter is used only when that exact type is requested.
        Type collectionType = new TypeToken<ArrayList<ApiDataType>>(){}.getType();

        return new GsonBuilder().registerTypeAdapter(collectionType, new Follows.FollowsDeserializer()).create();
    }

    public static Gson GsonPlaylist(){
        return new GsonBuilder().registerTypeAdapter(Response.class, new Response.PlaylistDeserializer()).create();
    }

}
