package com.bravatia.sifresizbegeni.Code_Classes;

import android.app.Application;

import com.bravatia.sifresizbegeni.All_Activities.Splash_A;

/**
 * Stand-in for the app-open ad: no ad network can be reached here, so no ad loads and none
 * shows. With no ad to wait for, the ad step is over as soon as the manager exists.
 */
public class AppOpenManager {

    /**
     * No ad loads, so the splash may go on to the menu as soon as this exists.
     */
    public AppOpenManager(Application application) {
        Splash_A.skipToMenu = true;
    }

    public void onStart() {
    }
}
