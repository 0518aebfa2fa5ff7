// Stand-in for App Indexing's Action (the App Indexing API is not served by any registry): what
// the user does with an indexed item, and its status.
package com.google.android.gms.appindexing;

public class Action {

    private final String mType;
    private final Thing mObject;
    private final String mActionStatus;

    Action(String type, Thing object, String actionStatus) {
        mType = type;
        mObject = object;
        mActionStatus = actionStatus;
    }

    public String getType() {
        return mType;
    }

    public Thing getObject() {
        return mObject;
    }

    public String getActionStatus() {
        return mActionStatus;
    }

    public static class Builder {
        private final String mType;
        private Thing mObject;
        private String mActionStatus;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            mActionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(mType, mObject, mActionStatus);
        }
    }
}
