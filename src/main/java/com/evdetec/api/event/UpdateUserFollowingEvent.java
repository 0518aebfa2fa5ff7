/*
 * Event with a Long result plus a following flag that stays false until setIsFollowing changes it.
 */
package com.evdetec.api.event;

/**
 * The event indicating follow/unfollow of user
 *
 */
public class UpdateUserFollowingEvent extends BaseEvent<Long>{

    private boolean mFollowing;

    public boolean isFollowing(){
        return mFollowing;
    }

    public void setIsFollowing(boolean isFollowing){
        this.mFollowing = isFollowing;
    }

}
