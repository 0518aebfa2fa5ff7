/*
 * Gson target for the body of an API response. Each field maps one JSON key, and only the keys the
 * server sent are filled, so the rest stay null, false or zero. Callers use the getter for the
 * payload they expect. Array fields are handed out as new ArrayList copies built on each call,
 * while list fields are returned as the same objects Gson created.
 */
package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class Body {
  @SerializedName("search_hints")
  public SearchSuggestion[] mSearchSuggestions;

  @SerializedName("audio_clip")
  public AudioClip mAudioClip;

  @SerializedName("audio_clips")
  public AudioClip[] mAudioClips;

  @SerializedName("category")
  public Category mCategory;

  @SerializedName("channel")
  private Channel mChannel;

  @SerializedName("channels")
  public ArrayList<Channel> mChannels;

  @SerializedName("promos")
  public HomeScreenPost[] mHomeScreenPosts;

  @SerializedName("categories")
  public Category[] mCategories;

  @SerializedName("totals")
  public Totals mTotals;

  @SerializedName("regions")
  public Region[] mRegions;

  /**
   * Read only through getUser, as the fallback when no "user" key is present.
   */
  @SerializedName("account")
  private User mAccount;

  @SerializedName("limits")
  private Limits mLimits;

  @SerializedName("user")
  private User mUser;

  @SerializedName("message")
  public AudioClip mMessage;

  @SerializedName("messages")
  public ArrayList<AudioClip> mMessages;

  @SerializedName("comments")
  public Comment[] mComments;

  @SerializedName("linked")
  private boolean mLinked;

  @SerializedName("users")
  public ArrayList<User> mUsers;

  /**
   * These two carry no SerializedName, so Gson matches them by field name under the Gson
   * instance's naming policy; callers can also fill them with setPlaylist and setPlaylists.
   */
  public Playlist mPlaylist;
  public Playlist[] mPlaylists;

  public AudioClip getAudioClip() { return mAudioClip; }
  public AudioClip getMessage() { return mMessage; }
  public Category getCategory() { return mCategory; }
  /**
   * Prefers "user" and falls back to "account", so either key yields a User; with both absent the
   * result is null.
   */
  public User getUser() {return mUser!=null?mUser:mAccount;}

  public boolean isLinked() { return mLinked; }
  /**
   * Each call wraps the array in a fresh list, so adding to or removing from the result never
   * touches the array; the element objects are shared.
   */
  public ArrayList<AudioClip> getAudioClips() { return new ArrayList<>(Arrays.asList(mAudioClips)); }
  public ArrayList<Comment> getComments() { return new ArrayList<>(Arrays.asList(mComments)); }
  public ArrayList<SearchSuggestion> getSearchSuggestions() { return new ArrayList<>(Arrays.asList(mSearchSuggestions)); }
  public ArrayList<Playlist> getPlaylists() { return new ArrayList<>(Arrays.asList(mPlaylists)); }
  /**
   * Returns null, not an empty list, when "regions" was absent.
   */
  public ArrayList<Region> getRegions() { return mRegions==null?null:new ArrayList<>(Arrays.asList(mRegions)); }
  public ArrayList<User> getUsers() { return mUsers; }
  public Playlist getPlaylist() { return mPlaylist; }
  public Limits getLimits() {return mLimits;}

  public void setPlaylists(Playlist[] playlists) { mPlaylists = playlists; }
  public void setPlaylist(Playlist playlist) { mPlaylist = playlist; }

  public ArrayList<AudioClip> getMessages() { return mMessages; }
  public ArrayList<Channel> getChannels() { return mChannels; }
  public Channel getChannel() { return mChannel; }

  public Totals getTotals() { return mTotals; }
}
