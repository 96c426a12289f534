/*
 * Base class for Robolectric tests. One StandInServer runs per test class, started before the
 * class and stopped after it. Before each test, the static state kept by Firebase, the splash, the
 * survey manager, AppConfig and Main_Menu_A is reset, AppConfig's URLs point at that server, and
 * the device id is set. Helpers drive the main looper, write and read database paths, find and tap
 * views by their text, and look up dialogs, started intents and toasts.
 */
package com.bravatia.sifresizbegeni;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.airbnb.lottie.LottieTask;
import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.All_Activities.Splash_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.Code_Classes.PollfishManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** What every test shares: the server stand-ins, a phone with an id, and a fresh app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Device id written to Settings.Secure before each test. Server orders and database paths such
     * as users/device-1 are keyed by it.
     */
    protected static final String DEVICE = "device-1";
    protected static StandInServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Makes Lottie's loading tasks run synchronously on the calling thread.
        LottieTask.EXECUTOR = Runnable::run;
        // The process starts anew for each test: the database, the app's and the splash's state.
        setStatic(FirebaseDatabase.class, "instance", null);
        // setStatic reaches private fields by reflection, so these names must match the declared
        // fields exactly. A renamed field fails with NoSuchFieldException.
        setStatic(FirebaseAuth.class, "user", null);
        FirebaseAuth.unreachable = false;
        setStatic(Splash_A.class, "dataLoaded", null);
        setStatic(Splash_A.class, "animationDone", false);
        setStatic(PollfishManager.class, "onOffer", false);
        AppConfig.systemRepairFlag = null;
        AppConfig.rewardedPromotion = null;
        AppConfig.androidIdValue = null;
        AppConfig.androidId = null;
        AppConfig.coinCount = 0;
        Main_Menu_A.started = Main_Menu_A.busy = Main_Menu_A.dialogOpen = Main_Menu_A.tokenVerified = false;
        Main_Menu_A.likeDialogShown = Main_Menu_A.mailDialogShowing = Main_Menu_A.boomMenuOpen = false;
        server.orders.clear();
        server.storeVersions.clear();
        server.purchaseChecks.clear();
        server.verified = false;
        AppConfig.orderCheckUrl = server.url + "/orders";
        AppConfig.purchaseCheckUrl = server.url + "/purchase";
        AppConfig.storeUrl = server.url + "/store?id=";
        // Set last, after the cached id was cleared, so checkAndroidId reads DEVICE.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible opens private fields, and passing null as the target works only because
        // each field is static.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Writes a value as the server would, then lets its events arrive. */
    protected static void put(String path, Object value) {
        ref(path).setValue(value);
        // A short idle delivers the database events caused by the write to any listener before the
        // test goes on.
        idle(Duration.ofMillis(10));
    }

    protected static void idle(Duration duration) {
        // idleFor advances the paused main looper's clock by the duration and runs every task that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds, giving background threads time to answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of a 10 ms real sleep plus 100 ms of looper time, about 10 s of
        // wall time and 100 s of looper time, before the check after the loop throws.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("condition not reached");
    }

    protected Intent nextStarted() {
        // Each call takes the next started intent off the queue, so a second call returns the one
        // after it, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The menu, opened as the splash opens it, with its delayed listeners attached. */
    protected Main_Menu_A openMenu() {
        ActivityController<Main_Menu_A> menu = Robolectric.buildActivity(Main_Menu_A.class).setup();
        // Four seconds of looper time cover the delays after which the menu attaches its
        // listeners.
        idle(Duration.ofSeconds(4));
        return menu.get();
    }

    protected static DatabaseReference ref(String path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // Each slash-separated part becomes one child, so "users/device-1/coin" walks three levels
        // down from the root.
        for (String key : path.split("/"))
            ref = ref.child(key);
        return ref;
    }

    /** Reads a value as a listener of the app would hear it. */
    protected static Object read(String path) {
        // A one-element array lets the anonymous listener store the value. It stays null if no
        // event arrives during the idle.
        Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ref(path).addValueEventListener(listener);
        idle(Duration.ofMillis(10));
        ref(path).removeEventListener(listener);
        return value[0];
    }

    /** Taps the view that shows the text, as a person would. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no view shows " + text);
        view.performClick();
        idle(Duration.ofMillis(500));
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs from the matched text view to the nearest clickable ancestor, so tapping a
            // label clicks its row. With no clickable ancestor, the topmost view is returned.
            while (!view.isClickable() && view.getParent() instanceof View)
                view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The window of a showing dialog that shows the text, or null when none does. */
    protected static View dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null)
                return dialog.getWindow().getDecorView();
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
