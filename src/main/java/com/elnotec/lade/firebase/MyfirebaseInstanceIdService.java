/*
 * When Firebase reports a refreshed registration token, this service asks the instance-ID service
 * for the current token.
 */
package com.elnotec.lade.firebase;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyfirebaseInstanceIdService extends FirebaseInstanceIdService {
    SharedPreferences sharedPreferences;

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}
