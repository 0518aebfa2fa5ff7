/*
 * Event carrying an optional result of type R and an id, defaulting to null and 0.
 */
package com.evdetec.api.event

open class BaseEvent<R>(var result: R? = null, var id: Long = 0)
