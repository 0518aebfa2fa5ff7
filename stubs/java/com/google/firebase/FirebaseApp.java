// Stand-in for FirebaseApp (Firebase is not served by any registry): keeps the application
// context that the other Firebase stand-ins work with, and makes the install's token on first start.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new FirebaseApp(context);
            FirebaseInstanceId.getInstance().getToken();
        }
        return sInstance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
