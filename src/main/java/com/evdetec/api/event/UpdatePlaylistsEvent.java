package com.evdetec.api.event;

/**
 * 
 * Update the playlists
 *
 * @param <R> result datatype.
 */
public class UpdatePlaylistsEvent<R> extends BaseEvent<R> {
    
}
