package com.evdetec.api.event;

/**
 * 
 * Update the playlist
 *
 * @param <R> result datatype.
 */
public class UpdatePlaylistEvent<R> extends BaseEvent<R> {
    
}
