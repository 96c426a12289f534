package com.bravatia.sifresizbegeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.All_Activities.Not_Connection_A;
import com.bravatia.sifresizbegeni.All_Activities.Splash_A;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void splashSignsInReadsConfigAndOpensTheMenu() {
        Splash_A splash = Robolectric.buildActivity(Splash_A.class).setup().get();
        idle(Duration.ofSeconds(3));
        assertEquals(Main_Menu_A.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(true, read("users/" + DEVICE + "/init_user"));
    }
}
