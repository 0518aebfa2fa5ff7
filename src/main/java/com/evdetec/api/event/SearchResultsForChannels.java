/*
 * Event whose typed result is an ArrayList of Channel objects.
 */
package com.evdetec.api.event;

import com.evdetec.api.datatype.Channel;

import java.util.ArrayList;

public class SearchResultsForChannels extends BaseEvent<ArrayList<Channel>>{
    
}
