/*
 * Opens this app's store page through a market: intent and calls onSuccess once startActivity
 * returns, or onFailure when no app can handle the link. The callback runs synchronously on the
 * caller's thread.
 */
package com.bravatia.sifresizbegeni.Code_Classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

// kullanıcıdan uygulamayı mağazada değerlendirmesini ister.
public class ConsentHelper {

    public interface ConsentCallback {
        void onSuccess();

        void onFailure();
    }

    public static void requestConsent(Activity activity, ConsentCallback callback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            callback.onSuccess();
        } catch (ActivityNotFoundException e) {
            callback.onFailure();
        }
    }
}
