/*
 * Walks the app screen by screen under Robolectric. It seeds the test server with two orders and a
 * store version, gives the user 150 coins, and builds the launcher activity. It then repeatedly
 * idles, waits for the order list if the screen has one, and saves a PNG of the window. It builds
 * whichever activity was started next and stops when none was.
 */
package com.bravatia.sifresizbegeni;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The start: runs the app from its launcher under Robolectric, playing the phone's and the
 * host's part (an id, a network, starting each activity the app asks for) and the servers'
 * (the stand-ins from stubs/), and saves a picture of each screen in target/screens/.
 * Run: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // Orders in the "ok" and "wait" states give the order list two rows from the server.
        server.orders.put(DEVICE, List.of(
                new String[]{"ok", "https://www.instagram.com/p/first/?igshid=1"},
                new String[]{"wait", "https://www.instagram.com/p/second/"}));
        // A store version of 6.2.7 is the value MenuTest uses for its no-update case, so no update
        // dialog should interrupt the walk.
        server.storeVersions.put(app.getPackageName(), "6.2.7");
        put("users/" + DEVICE + "/coin", 150);
        Activity screen = Robolectric.buildActivity(getLauncher()).setup().get();
        while (screen != null) {
            System.out.println("reached " + screen.getClass().getSimpleName());
            idle(Duration.ofSeconds(5));
            RecyclerView orders = screen.findViewById(R.id.last_order_list);
            if (orders != null)
                waitFor(() -> orders.getAdapter().getItemCount() > 1);
            save(screen);
            Intent next = nextStarted();
            // A null intent ends the loop. Otherwise the class named in the intent is built with
            // that intent, so its extras reach the new activity.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private Class<? extends Activity> getLauncher() throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void save(Activity screen) throws Exception {
        View view = screen.getWindow().getDecorView();
        // A short idle lets pending layout and drawing run before the window is drawn into a
        // bitmap of its current size.
        idle(Duration.ofMillis(100));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each file is named after the activity class, so a class reached twice overwrites its
        // earlier picture.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
