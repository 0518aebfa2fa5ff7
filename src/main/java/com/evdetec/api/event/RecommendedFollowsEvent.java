package com.evdetec.api.event;

/**
 * When any users follows one of the recommended followers
 *
 */
public class RecommendedFollowsEvent<R> extends BaseEvent<R>{

}
