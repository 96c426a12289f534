/*
 * Posts signed data to AppConfig.purchaseCheckUrl on a background thread and reports the text of
 * the reply's first .response element to a listener. Callers pass three arguments in order: the
 * data string, the signature string, and a ResponseListener that may be null.
 */
package com.bravatia.sifresizbegeni.All_Services;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;

public class SignedPostTask extends AsyncTask<Object, String, String> {

    public interface ResponseListener {
        void onSuccess(String response);

        void onError();
    }

    // imzalı veriyi sunucuya gönderir ve cevabı ana thread üzerinden dinleyiciye iletir.
    @Override
    protected String doInBackground(Object... objects) {
        String data = (String) objects[0];
        String signature = (String) objects[1];
        ResponseListener listener = (ResponseListener) objects[2];
        try {
            Connection connection = Jsoup.connect(AppConfig.purchaseCheckUrl);
            connection.data("data", data);
            connection.data("signature", signature);
            connection.data("device_id", AppConfig.androidIdValue);
            connection.timeout(30000);
            // A reply without any .response element throws in get(0) and ends in onError.
            String response = connection.post().select(".response").get(0).text();
            if (listener != null) {
                // onSuccess is posted to the main thread, while onError below runs directly on the
                // background thread.
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(response));
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
        }
        // The result travels only through the listener, so null is returned.
        return null;
    }

}
