/*
 * Single callback with no arguments, signaling that a progress bar has started.
 */
package com.evdetec.ui.adapter.listener;

public interface OnProgressBarInitiatedListener {

	void onProgressBarInitiated();
}
