package com.evdetec.api.event;

/**
 * 
 * Retrieve the embed code 
 *
 * @param <R> result datatype.
 */
public class EmbedEvent<R> extends BaseEvent<R> {
    //empty
}
