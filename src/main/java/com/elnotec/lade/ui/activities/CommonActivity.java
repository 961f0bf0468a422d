package com.elnotec.lade.ui.activities;

import android.support.v7.app.AppCompatActivity;

import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.global.GlobalDataSingleton;

/**
 * Base of the entry screen. initializeCommon() sets up the shared state every later screen reads.
 */
public class CommonActivity extends AppCompatActivity {

    /**
     * Gives GlobalDataSingleton the application context and an AppUser to fill, so getAppUser()
     * returns the stored login even when Splash goes straight to Notifications.
     */
    protected void initializeCommon() {
        GlobalDataSingleton.initialize(getApplicationContext());
        // getAppUser() fills this object from the "LADE" preferences
        if (GlobalDataSingleton.instance.appUser == null) {
            GlobalDataSingleton.instance.setAppUser(new AppUser());
        }
    }
}
