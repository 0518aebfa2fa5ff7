// Stand-in for Crashlytics' core kit (not served by any registry): keeps the user identity that
// crash reports would carry.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private String mUserIdentifier;
    private String mUserName;

    public void setUserIdentifier(String identifier) {
        mUserIdentifier = identifier;
    }

    public void setUserName(String name) {
        mUserName = name;
    }
}
