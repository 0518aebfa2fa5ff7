package com.evdetec.api.event;

/**
 * 
 * Getting the Search Results for Featured AudioClips
 */
public class SearchResultsForFeaturedAudioClips<R> extends BaseEvent<R>{

}
