package com.evdetec.api.event;

/**
 * 
 * Adding a clip to a playlist.
 *
 * @param <R> result datatype.
 */
public class AddClipToPlaylistEvent<R> extends BaseEvent<R> {
    
}
