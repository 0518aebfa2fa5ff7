package com.evdetec.api.event;

/**
 * 
 * Retrieve the promos
 */
public class RetrievePromosEventForAA extends RetrievePromosEvent {
    //empty
}
