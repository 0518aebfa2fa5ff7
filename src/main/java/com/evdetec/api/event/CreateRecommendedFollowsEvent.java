package com.evdetec.api.event;

/**
 * 
 * Keeps track to run the request Create Recommended Follows
 */
public class CreateRecommendedFollowsEvent<R> extends BaseEvent<R>{
    
}
