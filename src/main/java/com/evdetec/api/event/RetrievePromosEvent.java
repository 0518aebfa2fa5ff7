package com.evdetec.api.event;

import com.evdetec.api.datatype.HomeScreenPost;

import java.util.ArrayList;

/**
 * 
 * Retrieve the promos
 */
public class RetrievePromosEvent extends BaseEvent<ArrayList<HomeScreenPost>> {
    //empty
}
