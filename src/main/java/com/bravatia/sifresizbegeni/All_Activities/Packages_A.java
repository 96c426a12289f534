/*
 * Lists coin packages built from three parallel string-array resources, lets the user pick one,
 * and starts a purchase for it through Billing. A completed purchase is written to shared
 * preferences under two keys and then sent with its signature to the server by
 * handleSavedPurchase. That method removes the stored pair only after a successful answer, so a
 * failed check leaves it saved for a later call. Both creation and each resume refuse to go on
 * while a VPN is active.
 */
package com.bravatia.sifresizbegeni.All_Activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravatia.sifresizbegeni.All_Services.SignedPostTask;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.Code_Classes.ConnectionUtils;
import com.bravatia.sifresizbegeni.R;

import java.util.ArrayList;

import app.list.PackageAdapter;
import app.list.PackageItem;
import billing.Billing;
import es.dmoral.toasty.Toasty;

public class Packages_A extends AppCompatActivity implements PackageAdapter.PackageListener, Billing.PurchaseListener {

    /**
     * Package id chosen by the adapter, either automatically or by a tap. It stays null until the
     * adapter calls back, and the buy button passes it on as it is.
     */
    private String selectedId;

    // kaydedilmiş satın almayı sunucuda doğrulatır; cevap gelince kaydı siler.
    public static void handleSavedPurchase(Activity activity, String data, String signature, boolean show) {
        // Uses the same preferences file as onPurchased, named by the app_name string, so the keys
        // removed here are the ones written there.
        SharedPreferences preferences = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE);
        new SignedPostTask().execute(data, signature, new SignedPostTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                preferences.edit().remove(AppConfig.firstKey).remove(AppConfig.secondKey).apply();
                if (show)
                    Toasty.success(activity, response, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                // Posting through a main-looper Handler lets the error toast show even when
                // onError runs on another thread. The success toast is shown directly.
                if (show)
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toasty.error(activity, activity.getString(R.string.purchase_check_failed), Toast.LENGTH_LONG).show());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_packages);
        // With a VPN active, the list and buy button are never set up, which leaves an empty
        // screen. The toast comes from onResume.
        if (!ConnectionUtils.verifyEnvironment(this, false))
            return;

        String[] ids = getResources().getStringArray(R.array.package_ids);
        String[] coins = getResources().getStringArray(R.array.package_coins);
        String[] prices = getResources().getStringArray(R.array.package_prices);
        ArrayList<PackageItem> items = new ArrayList<>();
        // ids sets the count, so coins and prices need at least as many entries. For example,
        // three ids need three coins and three prices, or the indexing throws.
        for (int i = 0; i < ids.length; i++)
            items.add(new PackageItem(ids[i], coins[i], prices[i], false));
        ListView list = findViewById(R.id.package_list);
        list.setAdapter(new PackageAdapter(this, items, this));

        findViewById(R.id.buy).setOnClickListener(v -> Billing.purchase(this, selectedId, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionUtils.verifyEnvironment(this, true);
    }

    @Override
    public void onAutoSelect(String coinValue) {
        selectedId = coinValue;
    }

    @Override
    public void onClick(String coinValue) {
        selectedId = coinValue;
    }

    @Override
    public void onPurchased(String data, String signature) {
        // The data and signature are saved before the server check, so a failed check does not
        // lose the purchase. apply writes them asynchronously.
        getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString(AppConfig.firstKey, data)
                .putString(AppConfig.secondKey, signature)
                .apply();
        handleSavedPurchase(this, data, signature, true);
    }

    @Override
    public void onUnpaid() {
        Toasty.error(this, getString(R.string.purchase_unpaid), Toast.LENGTH_LONG).show();
    }
}
