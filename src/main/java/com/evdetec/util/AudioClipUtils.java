/*
 * Collects the non-null audio clips of home-screen posts into a new list, keeping the order of the
 * posts.
 */
package com.evdetec.util;

import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.HomeScreenPost;

import java.util.ArrayList;

public class AudioClipUtils {
  public static ArrayList<AudioClip> getAudioClipsFromPromos(
      ArrayList<HomeScreenPost> homeScreenPosts) {
    ArrayList<AudioClip> audioClipsToPlay = new ArrayList<AudioClip>(homeScreenPosts.size());

    for (HomeScreenPost homeScreenPost : homeScreenPosts) {
      if (homeScreenPost.getAudioClip() != null) {
        audioClipsToPlay.add(homeScreenPost.getAudioClip());
      }
    }
    // The list is sized for the worst case of one clip per post, then trimmed to the clips that
    // were kept.
    audioClipsToPlay.trimToSize();

    return audioClipsToPlay;
  }
}
