/*
 * Declares a single no-argument, no-result callback invoked through run.
 */
package com.evdetec.music;

public interface OnServiceConnectedAction {
    void run();
}
