/*
 * Stores the constructor's boolean as the BaseEvent result, which isCreateAccount reads back. A
 * selected-category count above zero makes hasSelectedCategories true.
 */
package com.evdetec.api.event;

public class SignInEvent extends BaseEvent<Boolean>{
    private int mSelectedCategories = 0;

    public SignInEvent(boolean result, int selectedCategories){
        setResult(result);
        mSelectedCategories = selectedCategories;
    }

    public boolean isCreateAccount(){
        return getResult();
    }

    public boolean hasSelectedCategories(){
        return mSelectedCategories > 0;
    }
}
