/*
 * Starts the splash under Robolectric and follows where it goes. It opens the menu once sign-in
 * and the reads succeed. It opens the no-connection screen when offline, when sign-in fails or
 * when the config or user read is refused. While maintenance or a VPN is on, it starts nothing.
 * The no-connection screen's retry is checked before and after the network comes back.
 */
package com.bravatia.sifresizbegeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.All_Activities.Not_Connection_A;
import com.bravatia.sifresizbegeni.All_Activities.Splash_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

public class StartTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume; three seconds of idle time then
     * let queued and delayed work, including posted database events, run.
     */
    private Splash_A splash() {
        Splash_A splash = Robolectric.buildActivity(Splash_A.class).setup().get();
        idle(Duration.ofSeconds(3));
        return splash;
    }

    /**
     * Sets a Wi-Fi active network whose detailed and plain states both read connected or both read
     * disconnected.
     */
    private void connect(boolean connected) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void splashSignsInReadsConfigAndOpensTheMenu() {
        Splash_A splash = splash();
        assertEquals(Main_Menu_A.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(true, read("users/" + DEVICE + "/init_user"));
        // Signing in also wrote init_user for the device, and after the config read
        // rewardedPromotion is false.
        assertEquals(false, AppConfig.rewardedPromotion);
    }

    @Test
    public void splashKeepsItsFlagsWhenTheConfigNodeIsMissing() {
        // Writing null deletes the config node; the flags are set beforehand so the checks show
        // that the splash left them unchanged.
        put("config", null);
        AppConfig.systemRepairFlag = false;
        AppConfig.enabled = true;
        splash();
        assertEquals(Main_Menu_A.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(AppConfig.enabled);
    }

    @Test
    public void maintenanceShowsItsMessageAndItsButtonClosesTheSplash() {
        put("config/maintenance_mode", true);
        Splash_A splash = splash();
        // Maintenance keeps the splash from starting anything, and Back is ignored; only the
        // dialog's OK button finishes it.
        assertNull(nextStarted());
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        tap(dialogWith(app.getString(R.string.system_repair)), app.getString(R.string.ok));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineBeforeAnythingLoadedOpensTheNoConnectionScreen() {
        // Both the device id and the network are taken away before the splash starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        connect(false);
        splash();
        assertEquals(Not_Connection_A.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedSignInOrARefusedReadOpensTheNoConnectionScreen() throws Exception {
        FirebaseAuth.unreachable = true;
        splash();
        assertEquals(Not_Connection_A.class.getName(), nextStarted().getComponent().getClassName());

        freshApp();
        // A refused path makes the stub database answer the config listener through onCancelled,
        // which alone leads to the no-connection screen.
        FirebaseDatabase.getInstance().refuse("/config");
        splash();
        assertEquals(Not_Connection_A.class.getName(), nextStarted().getComponent().getClassName());

        // A splash started again waits for its own two loads, not for those of the first start.
        freshApp();
        splash();
        assertEquals(Main_Menu_A.class.getName(), nextStarted().getComponent().getClassName());
        FirebaseDatabase.getInstance().refuse("/users/" + DEVICE);
        splash();
        assertEquals(Not_Connection_A.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void noConnectionScreenReturnsOnceOnline() {
        connect(false);
        Not_Connection_A.setReturnActivity(Main_Menu_A.class);
        Not_Connection_A screen = Robolectric.buildActivity(Not_Connection_A.class).setup().get();
        // While offline, retry only shows a toast and keeps the screen; once connected, it starts
        // the activity given to setReturnActivity and finishes.
        screen.findViewById(R.id.retry).performClick();
        assertEquals(app.getString(R.string.no_connection), toast());
        assertFalse(screen.isFinishing());
        connect(true);
        screen.findViewById(R.id.retry).performClick();
        assertEquals(Main_Menu_A.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVpnKeepsTheScreensFromSettingUp() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Marks the active network as a VPN; the splash then writes no user node, shows a toast
        // and starts nothing.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        splash();
        assertNull(read("users/" + DEVICE));
        assertEquals(app.getString(R.string.vpn_not_allowed), toast());
        assertNull(nextStarted());
    }
}
