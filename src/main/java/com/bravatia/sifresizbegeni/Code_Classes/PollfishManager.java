package com.bravatia.sifresizbegeni.Code_Classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.bravatia.sifresizbegeni.R;

/**
 * Stand-in for the survey network, which can't be reached here. A survey is on offer only once
 * offerSurvey() puts one there (a test, or the start doing the network's part); showSurvey()
 * shows a plain panel whose button finishes the survey.
 */
public class PollfishManager {

    public interface PollfishListener {
        void onRewardEarned(int startedSurveys);

        void onSurveyClosed();

        void onSurveyUnavailable();

        void onSurveyReady();
    }

    @SuppressLint("StaticFieldLeak")
    private static Activity activity;
    private static PollfishListener listener;
    /**
     * Static, so an offered survey outlives the activity and is announced again to the next
     * listener.
     */
    private static boolean onOffer;

    public static void initPollfish(Activity act, String key, PollfishListener pollfishListener) {
        activity = act;
        listener = pollfishListener;
        // A survey offered before any listener existed is announced now.
        if (onOffer)
            offerSurvey();
    }

    public static void offerSurvey() {
        onOffer = true;
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(listener::onSurveyReady);
    }

    public static boolean isPollfishPresent() {
        // True from offerSurvey until the panel is finished or cancelled.
        return onOffer;
    }

    public static void showSurvey() {
        Dialog panel = new Dialog(activity);
        Button finish = new Button(activity);
        finish.setText(R.string.finish_survey);
        finish.setOnClickListener(v -> {
            // Both finishing and cancelling clear the offer before calling the listener, so
            // isPollfishPresent is already false inside the callbacks; the reward is always 1.
            onOffer = false;
            panel.dismiss();
            listener.onRewardEarned(1);
        });
        panel.setContentView(finish);
        panel.setOnCancelListener(d -> {
            onOffer = false;
            listener.onSurveyClosed();
        });
        panel.show();
    }
}
