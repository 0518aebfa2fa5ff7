package com.evdetec.api.event;

import com.evdetec.api.datatype.Channel;

import java.util.ArrayList;

/**
 * 
 * Retrieve the promo channels
 */
public class RetrievePromoChannelsEvent extends BaseEvent<ArrayList<Channel>> {
    //empty
}
