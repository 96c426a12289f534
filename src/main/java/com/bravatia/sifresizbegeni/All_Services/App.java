/*
 * Application subclass that installs MultiDex, turns on Messaging auto-init, initializes Firebase
 * and keeps a single AppOpenManager in a static field, which showAppOpenAd uses.
 */
package com.bravatia.sifresizbegeni.All_Services;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravatia.sifresizbegeni.Code_Classes.AppOpenManager;

public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    private static AppOpenManager appOpenManager;

    // bu reklamı göstermek için metot.
    public static void showAppOpenAd() {
        // Requires onCreate to have run, since the manager field is only set there.
        appOpenManager.onStart();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can load before
        // onCreate.
        MultiDex.install(this);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseApp.initializeApp(this);
        appOpenManager = new AppOpenManager(this);

    }

}
