package com.evdetec.api.event;

import com.evdetec.api.datatype.Channel;

import java.util.ArrayList;

/**
 * The event any user follows to channel
 *
 */
public class IFollowAChannelEvent extends BaseEvent<ArrayList<Channel>>{

}
