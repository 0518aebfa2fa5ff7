package com.evdetec.api.event;

import com.evdetec.api.datatype.Channel;

import java.util.ArrayList;

/**
 * 
 * Retrieve the channels
 */
public class RetrieveChannelsEvent extends BaseEvent<ArrayList<Channel>> {
    //empty
}
