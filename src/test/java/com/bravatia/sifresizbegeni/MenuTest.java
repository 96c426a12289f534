/*
 * Exercises Main_Menu_A through the shared harness. The tests cover the balance following the
 * user's coin node, the last-orders list built from server orders and saved sent links, and
 * retries of a failed orders request on the same request threads. They also cover the expanding
 * menu's buttons, the reward button's push-token check, the rate-for-coins gift, maintenance mode,
 * the back toast and the store-update dialog. Each test seeds the database or server, opens the
 * menu, then checks views, database values, dialogs, toasts or the next started intent.
 */
package com.bravatia.sifresizbegeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.All_Activities.Packages_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

public class MenuTest extends AppTest {

    /**
     * Database path of the test device's user node. The coin, token and rewarded_promotion values
     * sit under it.
     */
    private static final String USER = "users/" + DEVICE;

    private String text(Main_Menu_A menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceShowsTheUsersCoinsAndFollowsAChange() {
        put(USER + "/coin", 70);
        ActivityController<Main_Menu_A> controller = Robolectric.buildActivity(Main_Menu_A.class).setup();
        idle(Duration.ofSeconds(4));
        Main_Menu_A menu = controller.get();
        // The balance is shown as the number followed by a space.
        assertEquals("70 ", text(menu, R.id.user_credit));
        put(USER + "/coin", 90);
        assertEquals("90 ", text(menu, R.id.user_credit));
        // addCredit adds to the stored balance: 90 + 5 gives 95. The database returns whole
        // numbers as Long, so the expected value is 95L.
        Main_Menu_A.addCredit(5);
        idle(Duration.ofSeconds(1));
        assertEquals(95L, read(USER + "/coin"));
        assertEquals("95 ", text(menu, R.id.user_credit));
        // A closed menu stops following the balance.
        controller.destroy();
        put(USER + "/coin", 40);
        assertEquals("95 ", text(menu, R.id.user_credit));
    }

    @Test
    public void lastOrdersShowTheServersOrdersAndSentLinksAndOpenALink() throws Exception {
        // One "ok" order plus one saved sent link gives two rows. The order comes first, and the
        // saved link shows as waiting.
        server.orders.put(DEVICE, List.<String[]>of(new String[]{"ok", "https://www.instagram.com/p/first/?igshid=1"}));
        app.getSharedPreferences(app.getString(R.string.app_name), 0).edit()
                .putString(AppConfig.sentUrlsKey, "https://instagram.com/p/sent/").apply();
        Main_Menu_A menu = openMenu();
        RecyclerView list = menu.findViewById(R.id.last_order_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle(Duration.ofMillis(100));
        View first = list.getChildAt(0);
        assertEquals("👑 " + app.getString(R.string.success_post), ((TextView) first.findViewById(R.id.post_emoji)).getText().toString());
        assertEquals("instagram.com/p/first/", ((TextView) first.findViewById(R.id.post_url)).getText().toString());
        assertEquals("🕘 " + app.getString(R.string.waiting_post), ((TextView) list.getChildAt(1).findViewById(R.id.post_emoji)).getText().toString());
        first.performClick();
        Intent open = nextStarted();
        assertEquals("https://www.instagram.com/p/first/?igshid=1", open.getDataString());
        assertEquals("com.instagram.android", open.getPackage());
    }

    @Test
    public void withoutOrdersThePlaceholdersShow() throws Exception {
        // With no orders and no sent links, the adapter still holds two rows. The first hides its
        // no_data view, while the second shows it and hides its url.
        RecyclerView list = openMenu().findViewById(R.id.last_order_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.no_data).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.post_url).getVisibility());
    }

    @Test
    public void aFailedOrdersRequestIsRetried() throws Exception {
        // A second device id keeps this test's orders apart from DEVICE. The menu reads it because
        // the cached id was cleared in freshApp.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        server.orders.put("device-2", List.<String[]>of(new String[]{"error", "https://instagram.com/p/x/"}));
        // A path the server does not serve makes the first request fail, so the count cannot yet
        // be the single order.
        AppConfig.orderCheckUrl = server.url + "/missing";
        RecyclerView list = openMenu().findViewById(R.id.last_order_list);
        assertNotEquals(1, list.getAdapter().getItemCount());
        long threads = volleyThreads();
        AppConfig.orderCheckUrl = server.url + "/orders";
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Every request goes through the same queue and its threads.
        assertEquals(threads, volleyThreads());
    }

    private static long volleyThreads() {
        // Counts live Volley dispatcher threads. An unchanged count shows that the retry did not
        // create another request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void boomMenuButtonsOpenPackagesMailAndTheOtherApp() {
        Main_Menu_A menu = openMenu();
        View boom = menu.findViewById(R.id.bmb);
        boom.performClick();
        // boomMenuOpen tracks the open menu and must be false again once a button is picked.
        assertTrue(Main_Menu_A.boomMenuOpen);
        // Button labels are shown upper-cased, so the string resources are upper-cased before
        // searching for them.
        tap(dialogWith(app.getString(R.string.buy_credit).toUpperCase()), app.getString(R.string.buy_credit).toUpperCase());
        assertFalse(Main_Menu_A.boomMenuOpen);
        assertEquals(Packages_A.class.getName(), nextStarted().getComponent().getClassName());
        boom.performClick();
        tap(dialogWith(app.getString(R.string.send_email_to_us).toUpperCase()), app.getString(R.string.send_email_to_us).toUpperCase());
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("sendMailDialog"));
        assertTrue(Main_Menu_A.mailDialogShowing);
        boom.performClick();
        tap(dialogWith(app.getString(R.string.free_followers).toUpperCase()), app.getString(R.string.free_followers).toUpperCase());
        assertEquals("https://play.google.com/store/apps/details?id=" + AppConfig.otherAppPackage, nextStarted().getDataString());
    }

    @Test
    public void rewardVideoButtonWantsAPushToken() {
        // The literal string "null" as the token counts as having no token, so the reward tap
        // shows the token error dialog.
        put(USER + "/token", "null");
        Main_Menu_A menu = openMenu();
        menu.findViewById(R.id.reward_coin).performClick();
        idle(Duration.ofMillis(500));
        tap(menu.getSupportFragmentManager().findFragmentByTag("rewardDialog").getView(), app.getString(R.string.reward_ad));
        assertNotNull(dialogWith(app.getString(R.string.error_token_description)));

        put(USER + "/token", "a-token");
        // The menu's static flags outlive the first menu, so they are reset before a second one
        // opens.
        Main_Menu_A.tokenVerified = Main_Menu_A.dialogOpen = false;
        menu = openMenu();
        menu.findViewById(R.id.reward_coin).performClick();
        idle(Duration.ofMillis(500));
        tap(menu.getSupportFragmentManager().findFragmentByTag("rewardDialog").getView(), app.getString(R.string.reward_ad));
        assertEquals(app.getString(R.string.reward_video_wait_loading), toast());
        assertTrue(Main_Menu_A.tokenVerified);
    }

    @Test
    public void rateForCoinsFromThePlayStoreAddsTenCoinsOtherwiseAsksToInstall() {
        // rewardedPromotion set to false, where freshApp leaves it null, makes the gift dialog
        // appear when the menu opens.
        AppConfig.rewardedPromotion = false;
        openMenu();
        tap(dialogWith(app.getString(R.string.gift_credit_title)), app.getString(R.string.yes));
        // Without the store installer, tapping yes shows the install-required dialog and writes no
        // coins, so the coin path stays null.
        assertNotNull(dialogWith(app.getString(R.string.required_play_store_install)));
        assertNull(read(USER + "/coin"));

        // Naming the store package as installer makes isInstalledFromPlayStore true for the second
        // menu.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        openMenu();
        tap(dialogWith(app.getString(R.string.gift_credit_title)), app.getString(R.string.yes));
        // Ten coins on an empty balance read back as 10L. rewarded_promotion becomes true, and the
        // store page opens through a market: link.
        assertEquals(10L, read(USER + "/coin"));
        assertEquals(true, read(USER + "/rewarded_promotion"));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void maintenanceSwitchedOnWhileTheMenuIsOpenShowsItsMessage() {
        // Starting from false means the dialog can only come from the database change made after
        // the menu opened.
        AppConfig.systemRepairFlag = false;
        openMenu();
        put("config/maintenance_mode", true);
        assertNotNull(dialogWith(app.getString(R.string.system_repair)));
    }

    @Test
    public void firstBackShowsTheExitToast() {
        Main_Menu_A menu = openMenu();
        menu.onBackPressed();
        assertEquals(app.getString(R.string.tap_exit), toast());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void aNewerStoreVersionShowsTheUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        // A store version of 6.2.7 brings no dialog. With 7.0.0, a dialog appears whose update
        // button opens the market: page and finishes the menu.
        server.storeVersions.put(app.getPackageName(), "6.2.7");
        openMenu();
        // The extra idle gives the version request time to answer before the test checks that no
        // dialog came.
        idle(Duration.ofSeconds(2));
        assertNull(dialogWith(app.getString(R.string.play_store_update_description)));

        server.storeVersions.put(app.getPackageName(), "7.0.0");
        Main_Menu_A menu = openMenu();
        waitFor(() -> dialogWith(app.getString(R.string.play_store_update_description)) != null);
        tap(dialogWith(app.getString(R.string.play_store_update_description)), app.getString(R.string.update));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void anUpdateWaitsUntilTheGiftDialogIsClosed() throws Exception {
        // Both the gift dialog and an update are due. Answering no to the gift must still let the
        // update dialog appear afterwards.
        server.storeVersions.put(app.getPackageName(), "7.0.0");
        AppConfig.rewardedPromotion = false;
        openMenu();
        tap(dialogWith(app.getString(R.string.gift_credit_title)), app.getString(R.string.no));
        waitFor(() -> dialogWith(app.getString(R.string.play_store_update_description)) != null);
    }
}
