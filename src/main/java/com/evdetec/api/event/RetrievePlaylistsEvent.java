package com.evdetec.api.event;

import com.evdetec.api.datatype.Playlist;

import java.util.ArrayList;

/**
 * Playlists event
 *
 */
public class RetrievePlaylistsEvent extends BaseEvent<ArrayList<Playlist>> {
    //empty
}
