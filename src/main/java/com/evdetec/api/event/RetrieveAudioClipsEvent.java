package com.evdetec.api.event;

import com.evdetec.api.datatype.AudioClip;

import java.util.ArrayList;

/**
 * 
 * Retrieve the audio clips
 */
public class RetrieveAudioClipsEvent extends BaseEvent<ArrayList<AudioClip>> {
    //empty
}
