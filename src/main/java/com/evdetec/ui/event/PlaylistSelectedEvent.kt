/*
 * Declares no members of its own, inheriting result, id and extras unchanged.
 */
package com.evdetec.ui.event

class PlaylistSelectedEvent<R> : BaseUiEvent<R>()
