/*
 * Scrapes the app's store page in the background for a version string. When one is found that
 * differs from a fixed version literal, it shows an update dialog on the given activity. The
 * dialog waits until Main_Menu_A.canShowDialogs() allows it, polling every 100 ms with a Timer if
 * needed. Choosing update opens the store listing and finishes the activity.
 */
package com.bravatia.sifresizbegeni.All_Services;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.Code_Classes.ConnectionUtils;
import com.bravatia.sifresizbegeni.R;

import j.a.a;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateCheckTask extends AsyncTask<Void, String, String> {

    @SuppressLint("StaticFieldLeak")
    private final AppCompatActivity activity;
    private String latestVersion;
    private Timer timer;
    private Vibrator vibrator;
    /**
     * Cleared once the dialog is shown, after which the check in onPostExecute no longer passes
     * for this instance.
     */
    private Boolean shouldCheck;

    public UpdateCheckTask(AppCompatActivity activity) {
        shouldCheck = Boolean.TRUE;
        this.activity = activity;
    }

    // güncelleme butonuna tıklandığında açılan activity için gerekli metot.
    private void onUpdateClicked(View v, Dialog d) {
        ConnectionUtils.showLoadingDialog(activity, false, false);
        // Opens the listing through a market URI and finishes the activity, leaving the loading
        // dialog up while the store opens.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        activity.finish();
    }

    // güncelleme açıklaması için gerekli metot.
    private void showUpdateDialog() {
        Resources resources = activity.getResources();
        // Tells the menu that a dialog is open before it appears.
        Main_Menu_A.dialogOpen = true;
        a.j_2 customDialog = new a.j_2(activity);
        customDialog.S(a.p.DIALOGUE);
        customDialog.T(activity.getResources().getString(R.string.app_name));
        customDialog.J(resources.getString(R.string.play_store_update_description));
        customDialog.L(resources.getString(R.string.update));
        customDialog.N(this::onUpdateClicked);
        customDialog.I(activity.getWindow().getDecorView());
        customDialog.G(false);
        customDialog.a();
        customDialog.U();
        // Vibrates for 1000 ms; vibrator must already have been set by onPostExecute.
        vibrator.vibrate(1000L);
        shouldCheck = Boolean.FALSE;
    }

    // Play Store sayfasından uygulamanın son sürümünü okur.
    @Override
    protected String doInBackground(Void... voids) {
        try {
            Connection connection = Jsoup.connect(AppConfig.storeUrl + activity.getPackageName() + "&hl=en");
            connection.timeout(30000);
            connection.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
            connection.referrer("http://www.google.com");
            // Takes the eighth matching element (index 7); if the page has fewer, the exception is
            // swallowed and latestVersion stays null.
            latestVersion = connection.get().select(".IQ1z0d .htlgb").get(7).text();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        // Null after any failure, which onPostExecute treats as no update.
        return latestVersion;
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Fetched before either dialog path, since showUpdateDialog uses it.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Any non-null scraped text other than the literal counts as an update, including
        // unexpected text from a changed page.
        if (latestVersion != null && !"6.2.7".equals(latestVersion) && shouldCheck) {
            if (Main_Menu_A.canShowDialogs()) {
                showUpdateDialog();
            } else {
                // First poll after 100 ms, then every 100 ms, until the menu allows dialogs or the
                // task is cancelled.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The dialog is built on the main thread, not on the timer's.
                        if (Main_Menu_A.canShowDialogs() && !isCancelled())
                            activity.runOnUiThread(UpdateCheckTask.this::showUpdateDialog);
                        else if (!isCancelled())
                            return;
                        // Reached once the dialog has been posted or the task is cancelled, which
                        // stops the polling; while waiting, the early return keeps the timer
                        // running.
                        timer.cancel();
                    }
                }, 100, 100);
            }
        }
    }
}
