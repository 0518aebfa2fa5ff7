package com.evdetec.api.event;

/**
 * 
 * Retrieve a playlist
 *
 * @param <R> result datatype.
 */
public class RetrievePlaylistEvent<R> extends BaseEvent<R> {
    
}
