/*
 * Saves the Firebase instance token with a "firebase:" prefix in shared preferences whenever
 * Firebase reports a new token.
 */
package com.evdetec.firebase;

import com.evdetec.SharedPrefs;
import com.evdetec.util.LogUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class EvdetecFirebaseInstanceId extends FirebaseInstanceIdService {

    // tag used for logging
    private static final String TAG = EvdetecFirebaseInstanceId.class.getSimpleName();

    /**
     * Firebase calls this when a token is first created or later rotated.
     */
    @Override
    public void onTokenRefresh() {
        LogUtils.d(TAG, "onTokenRefresh >>> ");
        SharedPrefs.getInstance().setFBT("firebase:" + FirebaseInstanceId.getInstance().getToken());
        LogUtils.d(TAG, "<<< onTokenRefresh");
    }
}
