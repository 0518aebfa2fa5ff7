package com.evdetec.api.event;

/**
 * 
 * Search results for audio clips.
 *
 * @param <R> result datatype.
 */
public class SearchResultsForAudioClips<R> extends BaseEvent<R> {

}
