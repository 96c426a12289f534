/*
 * Drives the packages screen under Robolectric: it checks which row is highlighted, moves the
 * highlight with taps, including on a short screen where rows must be scrolled into view, and
 * follows a purchase from Billing through a failed check, which keeps it in the preferences, to a
 * later resend from the menu that clears it.
 */
package com.bravatia.sifresizbegeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravatia.sifresizbegeni.All_Activities.Packages_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Map;

import billing.Billing;

public class PackagesTest extends AppTest {

    private SharedPreferences preferences() {
        return app.getSharedPreferences(app.getString(R.string.app_name), 0);
    }

    /**
     * Compares constant states rather than Drawable objects, because getDrawable returns a new
     * Drawable on each call while drawables from one resource share their constant state; row is a
     * child index among the views on screen, not an adapter position.
     */
    private boolean selected(ListView list, int row) {
        View layout = list.getChildAt(row).findViewById(R.id.main_layout);
        return layout.getBackground().getConstantState() == app.getDrawable(R.drawable.d_packages_selected).getConstantState();
    }

    @Test
    public void theListSelectsTheThirdPackageATapMovesItAndBuyAnswersUnpaid() {
        Packages_A screen = Robolectric.buildActivity(Packages_A.class).setup().get();
        ListView list = screen.findViewById(R.id.package_list);
        assertEquals(4, list.getChildCount());
        assertEquals(true, selected(list, 2));
        list.getChildAt(0).findViewById(R.id.main_layout).performClick();
        assertEquals(true, selected(list, 0));
        assertEquals(false, selected(list, 2));
        // No answerNextPurchase call precedes this tap, so Billing answers unpaid.
        screen.findViewById(R.id.buy).performClick();
        assertEquals(app.getString(R.string.purchase_unpaid), toast());
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void aScrolledRowShowsAndSelectsItsOwnPackage() {
        Packages_A screen = Robolectric.buildActivity(Packages_A.class).setup().get();
        ListView list = screen.findViewById(R.id.package_list);
        // At 240dp of height fewer than four rows fit, so scrolling by 1000 pixels brings the last
        // package, 1500 coins, into the last visible child; the loop then proves that only that
        // child shows as selected.
        assertTrue(list.getChildCount() < 4);
        list.scrollListBy(1000);
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("1500 coins", ((TextView) last.findViewById(R.id.coin_text)).getText().toString());
        last.findViewById(R.id.main_layout).performClick();
        for (int row = 0; row < list.getChildCount(); row++)
            assertEquals(row == list.getChildCount() - 1, selected(list, row));
    }

    @Test
    public void aPurchaseIsCheckedAndKeptUntilTheServerAnswers() throws Exception {
        Packages_A screen = Robolectric.buildActivity(Packages_A.class).setup().get();
        // An answer without a .response element fails the check: the purchase stays saved.
        server.storeVersions.put(app.getPackageName(), "6.2.7");
        AppConfig.purchaseCheckUrl = server.url + "/store?id=" + app.getPackageName();
        Billing.answerNextPurchase("order-data", "order-signature");
        screen.findViewById(R.id.buy).performClick();
        waitFor(() -> app.getString(R.string.purchase_check_failed).equals(toast()));
        assertEquals("order-data", preferences().getString(AppConfig.firstKey, ""));

        // The menu's start sends the saved purchase again; the server's answer clears it.
        AppConfig.purchaseCheckUrl = server.url + "/purchase";
        openMenu();
        waitFor(() -> !preferences().contains(AppConfig.firstKey));
        // The resend posted the saved data and signature with the device id, and neither saved key
        // is left afterwards.
        assertEquals(Map.of("data", "order-data", "signature", "order-signature", "device_id", DEVICE), server.purchaseChecks.get(0));
        assertFalse(preferences().contains(AppConfig.secondKey));
    }
}
