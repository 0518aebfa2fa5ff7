package com.evdetec.api.event;

/**
 * 
 * Getting the First Featured AudioClips for Search
 */
public class FirstSearchResultsForFeaturedAudioClips<R> extends BaseEvent<R>{

}
