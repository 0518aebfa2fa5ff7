package com.evdetec.api.event;

/**
 * Update the user
 *
 * @param <R> result datatype.
 */
public class UpdateUserEvent<R> extends BaseEvent<R> {

}
