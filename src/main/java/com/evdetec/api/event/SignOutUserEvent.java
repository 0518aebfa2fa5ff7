/*
 * Event typed with Void, so it carries no result payload.
 */
package com.evdetec.api.event;

public class SignOutUserEvent extends BaseEvent<Void>{
}
