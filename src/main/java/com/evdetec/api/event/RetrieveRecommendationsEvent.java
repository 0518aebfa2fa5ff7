/*
 * Event whose typed result is an ArrayList of HomeScreenPost items.
 */
package com.evdetec.api.event;

import com.evdetec.api.datatype.HomeScreenPost;

import java.util.ArrayList;

public class RetrieveRecommendationsEvent extends BaseEvent<ArrayList<HomeScreenPost>>{
}
