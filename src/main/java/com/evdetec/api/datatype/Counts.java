/*
 * Holds Gson-filled totals for plays, playlists, clips, likes, followers, followings and comments,
 * and can travel in a Parcel. Keys absent from the JSON leave their count at 0.
 */
package com.evdetec.api.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Counts implements Parcelable
{
  @SerializedName("plays")
  private int mPlays;

  @SerializedName("playlists")
  private int mPlaylists;

  @SerializedName("audio_clips")
  private int mAudioClips;

  /**
   * The JSON key "likes" is exposed as favourites through getFavourites and setFavourites.
   */
  @SerializedName("likes")
  private int mFavorites;

  @SerializedName("followers")
  private int mFollowers;

  @SerializedName("followings")
  private int mFollowings;

  @SerializedName("comments")
  private int mComments;

  /**
   * The empty constructor leaves every count at 0 until Gson or the setters fill it.
   */
  public Counts() {}

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Parcel order is clips, favourites, followers, followings, playlists, comments, plays, and
   * Counts(Parcel) must read it in the same order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mAudioClips);
    dest.writeInt(mFavorites);
    dest.writeInt(mFollowers);
    dest.writeInt(mFollowings);
    dest.writeInt(mPlaylists);
    dest.writeInt(mComments);
    dest.writeInt(mPlays);
  }

  public int getFavourites() { return mFavorites; }
  public int getFollowers() { return mFollowers; }
  public int getFollowings() { return mFollowings; }
  public int getPlaylists() { return mPlaylists; }
  public int getComments() { return mComments; }
  public int getPlays() { return mPlays; }

  /**
   * These two setters let callers adjust the comment and favourite totals locally after the object
   * is built.
   */
  public void setComments(int comments) { this.mComments = comments; }
  public void setFavourites(int favourites) { this.mFavorites = favourites; }

  /**
   * Each readInt fills the next field in the writer's order; a mismatch would silently swap
   * counts, such as followers showing up as favourites.
   */
  protected Counts(Parcel in) {
    mAudioClips = in.readInt();
    mFavorites = in.readInt();
    mFollowers = in.readInt();
    mFollowings = in.readInt();
    mPlaylists = in.readInt();
    mComments = in.readInt();
    mPlays = in.readInt();
  }

  public static final Creator<Counts> CREATOR = new Creator<Counts>() {
    @Override
    public Counts createFromParcel(Parcel source) {
      return new Counts(source);
    }

    @Override
    public Counts[] newArray(int size) {
      return new Counts[size];
    }
  };
}
