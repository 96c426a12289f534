/*
 * Shows a full-screen no-connection screen whose retry button opens the screen in returnActivity
 * once a network is up, and shows an error toast otherwise. The button is wired only if no VPN is
 * active when the screen is created, and every resume repeats the VPN check with a visible toast.
 */
package com.bravatia.sifresizbegeni.All_Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravatia.sifresizbegeni.Code_Classes.ConnectionUtils;
import com.bravatia.sifresizbegeni.R;

import es.dmoral.toasty.Toasty;

public class Not_Connection_A extends AppCompatActivity {

    /**
     * Shared by every instance. It stays the splash until setReturnActivity changes it, and a
     * retry does not reset it.
     */
    private static Class<?> returnActivity = Splash_A.class;

    // bağlantı geri geldiğinde açılacak ekranı belirler.
    public static void setReturnActivity(Class<?> activity) {
        returnActivity = activity;
    }

    private void onRetryClicked() {
        if (ConnectionUtils.isNetworkAvailable(this)) {
            startActivity(new Intent(this, returnActivity));
            // Passing zero for both animations makes the switch to the target screen instant.
            overridePendingTransition(0, 0);
            finish();
        } else {
            Toasty.error(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_not_connection);
        if (ConnectionUtils.verifyEnvironment(this, false))
            findViewById(R.id.retry).setOnClickListener(v -> onRetryClicked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionUtils.verifyEnvironment(this, true);
    }
}
