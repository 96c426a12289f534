/*
 * Provides static helpers for activities: a device id lookup, VPN and network checks, the SIM
 * country, a maintenance dialog that cannot be dismissed, and one shared loading dialog tied to
 * Main_Menu_A.busy. It also offers delayed main-thread posts that run only while
 * Main_Menu_A.started is set, cache cleanup and an installer check. State lives in AppConfig, in
 * Main_Menu_A's static flags and in the single loadingDialog field.
 */
package com.bravatia.sifresizbegeni.Code_Classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.R;

import java.io.File;

import es.dmoral.toasty.Toasty;

public class ConnectionUtils {

    /**
     * Only one loading dialog exists at a time, because showLoadingDialog dismisses the previous
     * one before replacing it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Dialog loadingDialog;

    // cihaz kimliğini okur; kimlik biliniyorsa true döner.
    @SuppressLint("HardwareIds")
    public static boolean checkAndroidId(Activity activity) {
        // A null or empty cached id is looked up again on each call, so a later call can succeed
        // after an earlier one found nothing.
        if (AppConfig.androidIdValue == null || AppConfig.androidIdValue.equals(""))
            AppConfig.androidIdValue = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return AppConfig.androidIdValue != null && !AppConfig.androidIdValue.equals("");
    }

    // uygulamanın bu ortamda çalışıp çalışamayacağını söyler: VPN üzerinden çalışılmaz.
    public static boolean verifyEnvironment(Activity activity, boolean show) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkCapabilities returns null when there is no active network, and that case
        // counts as allowed. Only a VPN transport makes the method return false.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            if (show)
                Toasty.error(activity, activity.getString(R.string.vpn_not_allowed), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which gives false.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void checkSimCountry(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Calling equalsIgnoreCase on the literal also copes with a null ISO code, which gives
        // false.
        AppConfig.isIndia = "in".equalsIgnoreCase(tm.getSimCountryIso());
    }

    // bakım modu açıksa kapatılamayan bir uyarı gösterir; butonu ekranı kapatır.
    public static void checkSystemRepair(Activity activity) {
        // A null flag is treated like false, so no dialog shows.
        if (AppConfig.systemRepairFlag == null || !AppConfig.systemRepairFlag)
            return;
        j.a.a.j_2 dialog = new j.a.a.j_2(activity);
        dialog.S(j.a.a.p.DIALOGUE);
        dialog.T(activity.getString(R.string.app_name));
        dialog.J(activity.getString(R.string.system_repair));
        dialog.L(activity.getString(R.string.ok));
        dialog.K(R.color.negative);
        // The button's handler closes the dialog and then finishes the activity that asked for the
        // check.
        dialog.N((view, dlg) -> {
            dlg.dismiss();
            activity.finish();
        });
        dialog.I(activity.getWindow().getDecorView());
        dialog.G(false);
        dialog.a();
        dialog.U();
    }

    public static void showLoadingDialog(Activity activity, boolean cancelable, boolean busy) {
        dismissLoadingDialog();
        loadingDialog = new Dialog(activity);
        loadingDialog.setContentView(new ProgressBar(activity));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
        // busy is set after the dialog shows, and every dismiss resets it to false.
        Main_Menu_A.busy = busy;
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = null;
        Main_Menu_A.busy = false;
    }

    public static void removeListener(DatabaseReference ref, ValueEventListener listener) {
        if (ref != null && listener != null)
            ref.removeEventListener(listener);
    }

    public static void postDelayedIfStarted(Runnable runnable, long delay) {
        // started is checked when the delay ends, not when posting, so a runnable is dropped if
        // started became false in the meantime.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (Main_Menu_A.started)
                runnable.run();
        }, delay);
    }

    public static void postDelayedOnMainIfStarted(Runnable runnable, long delay) {
        postDelayedIfStarted(runnable, delay);
    }

    public static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the importance for this process. Only the exact foreground
        // level counts, so lower levels such as visible return false.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion.
        if (files == null)
            return;
        for (File file : files) {
            // Children go first because File.delete fails on a non-empty directory. The cache
            // directory itself is kept.
            deleteChildren(file);
            file.delete();
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isInstalledFromPlayStore(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
