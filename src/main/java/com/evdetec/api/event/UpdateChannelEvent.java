/*
 * Event whose typed result is a single Channel object.
 */
package com.evdetec.api.event;

import com.evdetec.api.datatype.Channel;

public class UpdateChannelEvent extends BaseEvent<Channel>{
}
