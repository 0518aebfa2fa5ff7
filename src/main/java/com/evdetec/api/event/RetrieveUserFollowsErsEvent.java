package com.evdetec.api.event;

/**
 * 
 * Retrieve the users
 */
public class RetrieveUserFollowsErsEvent<R> extends BaseEvent<R> {
    //empty
}
