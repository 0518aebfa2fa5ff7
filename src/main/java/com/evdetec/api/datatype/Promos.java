package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class Promos {

    @SerializedName("body")
    public HomeScreenPost[] mHomeScreenPosts;

    /**
     * @return The home screen posts as an array list.
     */
    public ArrayList<HomeScreenPost> getPromos() {
         // Returns a fresh list on each call; changes to it leave the array untouched.
         return new ArrayList<>(Arrays.asList(mHomeScreenPosts));
    }

}
