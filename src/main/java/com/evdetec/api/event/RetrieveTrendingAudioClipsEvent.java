/*
 * Event whose result type is left to the caller's type argument R.
 */
package com.evdetec.api.event;

public class RetrieveTrendingAudioClipsEvent<R> extends BaseEvent<R>{
    
}
