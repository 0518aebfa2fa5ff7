package com.evdetec.api.event;

import com.evdetec.api.datatype.User;

import java.util.ArrayList;

/**
 * The event any user follows to user
 *
 */
public class IFollowAUserEvent extends BaseEvent<ArrayList<User>>{
    /**
     * -1 means no user id has been set.
     */
    private long mUserId = -1;
    public void setUserId(long userId){
        mUserId = userId;
    }

    public long getUserId(){
        return  mUserId;
    }
}
