package com.evdetec.api.event;

/**
 * Update the user profile.
 *
 * @param <R> result datatype.
 */
public class UpdateProfileEvent<R> extends BaseEvent<R> {

    int mResId;

    /**
     * setRedId sets the value getResId returns, which is 0 by default.
     */
    public void setRedId(int resId){
        mResId = resId;
    }

    public int getResId(){
        return mResId;
    }
}
