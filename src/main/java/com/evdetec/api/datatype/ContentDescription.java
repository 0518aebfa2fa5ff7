/*
 * Integer codes naming four content kinds: audio clip, user, channel and playlist membership.
 */
package com.evdetec.api.datatype;

public class ContentDescription {
  public static final int AUDIO_CLIP = 1;
  public static final int USER = 2;
  public static final int CHANNEL = 3;
  public static final int PLAYLIST_MEMBERSHIP = 4;
}
