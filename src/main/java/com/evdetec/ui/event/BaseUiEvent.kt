/*
 * Event adding an optional Bundle of extras; result and id start at null and 0.
 */
package com.evdetec.ui.event

import android.os.Bundle

import com.evdetec.api.event.BaseEvent

open class BaseUiEvent<R>(var extras: Bundle? = null) : BaseEvent<R>()
