/*
 * Opens bottom sheets from the main menu and checks what they do: the like sheet validates the
 * link, takes coins, writes the post and returns the coins when the database refuses; the mail
 * sheet builds a mailto chooser and copies the support id; the reward sheet credits a finished
 * survey.
 */
package com.bravatia.sifresizbegeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.Code_Classes.PollfishManager;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

public class SheetsTest extends AppTest {

    private static final String USER = "users/" + DEVICE;

    /**
     * Clicks the menu button, lets half a second pass for the sheet to appear, then returns the
     * view of the fragment shown under tag; it throws a NullPointerException if no fragment with
     * that tag was added.
     */
    private View sheet(Main_Menu_A menu, int button, String tag) {
        menu.findViewById(button).performClick();
        idle(Duration.ofMillis(500));
        return menu.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void sendALinkTakesCoinsLandsUnderPostUrlAndShowsAsWaiting() throws Exception {
        put(USER + "/coin", 120);
        AppConfig.enabled = true;
        Main_Menu_A menu = openMenu();
        View sheet = sheet(menu, R.id.send_like, "sendLikeDialog");
        EditText link = sheet.findViewById(R.id.user_post_url);
        link.setText("");
        tap(sheet, app.getString(R.string.send_like));
        assertEquals(app.getString(R.string.post_url_required), toast());
        // A well-formed link on another host is turned away with a dialog, not a toast.
        link.setText("https://example.com/p/abc/");
        tap(sheet, app.getString(R.string.send_like));
        assertNotNull(dialogWith(app.getString(R.string.error_post_url)));

        link.setText("https://www.instagram.com/p/abc/");
        tap(sheet, app.getString(R.string.send_like));
        // Sending costs 50 coins here: the balance goes from 120 to 70.
        assertEquals(70L, read(USER + "/coin"));
        Map<?, ?> posts = (Map<?, ?>) read("post_url");
        assertEquals(Map.of(DEVICE, "https://www.instagram.com/p/abc/"), posts.values().iterator().next());
        assertEquals(app.getString(R.string.success), toast());
        RecyclerView orders = menu.findViewById(R.id.last_order_list);
        waitFor(() -> orders.getAdapter().getItemCount() == 1);

        // A post the database refuses gives the coins back and is not kept as sent.
        FirebaseDatabase.getInstance().refuse("/post_url");
        tap(sheet, app.getString(R.string.send_like));
        idle(Duration.ofSeconds(1));
        // The balance stays at 70, so the 50 taken for the refused post came back, and the saved
        // sent URLs still hold only the first link.
        assertEquals(70L, read(USER + "/coin"));
        assertEquals(app.getString(R.string.send_failed), toast());
        assertEquals("https://www.instagram.com/p/abc/", app.getSharedPreferences(app.getString(R.string.app_name), 0).getString(AppConfig.sentUrlsKey, ""));

        AppConfig.isIndia = true;
        menu.findViewById(R.id.send_like).performClick();
        // With isIndia set, a balance of 70 falls short and the toast names 100 as the required
        // credit; the flag is put back afterwards because AppConfig's fields are static.
        assertEquals(app.getString(R.string.required_credit, "100"), toast());
        AppConfig.isIndia = false;
    }

    @Test
    public void mailSupportWantsATextOpensTheMailChooserAndCopiesTheSupportId() {
        Main_Menu_A menu = openMenu();
        menu.findViewById(R.id.bmb).performClick();
        tap(dialogWith(app.getString(R.string.send_email_to_us).toUpperCase()), app.getString(R.string.send_email_to_us).toUpperCase());
        View sheet = menu.getSupportFragmentManager().findFragmentByTag("sendMailDialog").getView();
        tap(sheet, app.getString(R.string.send_mail));
        assertEquals(app.getString(R.string.email_required), toast());
        ((EditText) sheet.findViewById(R.id.mail_body)).setText("Where are my likes? #2 & 100%");
        tap(sheet, app.getString(R.string.send_mail));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mailto part is split on '&', yet fields[1] decodes to the whole text with '#2 &
        // 100%' included, so the body's own ampersand must be percent-encoded; the recipient sits
        // in fields[2].
        String[] fields = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getEncodedSchemeSpecificPart().split("&");
        assertEquals("body=" + app.getString(R.string.email_body) + ", Where are my likes? #2 & 100%", Uri.decode(fields[1]));
        assertEquals("to=app@company.example", fields[2]);
        // Tapping the support id line copies the bare device id to the clipboard.
        tap(sheet, app.getString(R.string.support_id) + " " + DEVICE);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DEVICE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aFinishedSurveyAddsItsCoinToTheBalance() {
        put(USER + "/coin", 3);
        PollfishManager.offerSurvey();
        Main_Menu_A menu = openMenu();
        tap(sheet(menu, R.id.reward_coin, "rewardDialog"), app.getString(R.string.reward_survey));
        idle(Duration.ofSeconds(2));
        tap(dialogWith(app.getString(R.string.finish_survey)), app.getString(R.string.finish_survey));
        idle(Duration.ofSeconds(1));
        // The finished survey adds one coin, so 3 becomes 4, and the toast says 1 was earned.
        assertEquals(4L, read(USER + "/coin"));
        assertEquals("1 " + app.getString(R.string.earned_credit), toast());
    }
}
