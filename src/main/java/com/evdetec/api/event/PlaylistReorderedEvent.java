package com.evdetec.api.event;

/**
 * Playlist reordered event
 *
 */
public class PlaylistReorderedEvent extends BaseEvent<Void> {
}
