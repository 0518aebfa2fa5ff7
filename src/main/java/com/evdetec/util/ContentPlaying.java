/*
 * Holds the id of the audio clip being played and a mutable position; the no-argument constructor
 * leaves the id at 0.
 */
package com.evdetec.util;

public class ContentPlaying {
  private int mAudioClipId;
  private int mPosition;

  public ContentPlaying(int audioClipId) {
    mAudioClipId = audioClipId;
  }

  public ContentPlaying() {

  }

  public int getAudioClipId() {
    return mAudioClipId;
  }

  public int getPosition() {
    return mPosition;
  }

  public void setPosition(int position) {
    mPosition = position;
  }
}
