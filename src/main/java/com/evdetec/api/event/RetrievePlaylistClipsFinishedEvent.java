package com.evdetec.api.event;

/**
 * 
 * Retrieving the playlist clips has finished
 */
public class RetrievePlaylistClipsFinishedEvent extends BaseEvent<Void> {
    //empty
}
