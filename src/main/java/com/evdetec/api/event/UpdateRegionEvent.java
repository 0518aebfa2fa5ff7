/*
 * Stands alone without BaseEvent, so it carries no result or fields.
 */
package com.evdetec.api.event;

public class UpdateRegionEvent{
}
