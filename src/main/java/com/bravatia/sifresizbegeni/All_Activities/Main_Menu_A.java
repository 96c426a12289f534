/*
 * Runs the main menu screen. It shows the user's coin balance, read live from the Firebase
 * Realtime Database node users/<android id>/coin, and lists recent like orders: a Volley POST
 * returns them, the post URLs saved in SharedPreferences are added as waiting rows, and the list
 * reloads every 30 seconds. onCreate builds the views and schedules the database listeners,
 * onStart assigns the preferences and starts the token check, the gift dialog and the first order
 * load, and onResume re-initialises the Pollfish survey reward loop. State lives in static fields,
 * so static methods such as loadOrders and addCredit can reach the current views, and
 * canShowDialogs reads the shared flags.
 */
package com.bravatia.sifresizbegeni.All_Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.dialog.RewardDialog;
import app.dialog.SendLikeDialog;
import app.dialog.SendMailDialog;
import app.list.LastOrderAdapter;
import app.list.OrderItem;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bravatia.sifresizbegeni.All_Services.App;
import com.bravatia.sifresizbegeni.All_Services.UpdateCheckTask;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.Code_Classes.ConnectionUtils;
import com.bravatia.sifresizbegeni.Code_Classes.ConsentHelper;
import com.bravatia.sifresizbegeni.Code_Classes.PollfishManager;
import com.bravatia.sifresizbegeni.R;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Util;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are rebound to the newest instance in onCreate, so static helpers and other code
 * act on whichever screen was created last.
 */
public class Main_Menu_A extends AppCompatActivity {

    /**
     * Used by static methods to start activities, finish the screen and build dialogs without an
     * instance reference.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity activity;

    /**
     * Epoch millis of the last back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast because 0 + 2000 is far below the current time.
     */
    private long lastBackPressTime;
    /**
     * Set only by the boom menu listener, after the menu has fully shown or fully hidden.
     */
    public static boolean boomMenuOpen;
    /**
     * Raised while a modal dialog from this screen is pending or open; onStart sets it before the
     * delayed gift dialog, and the dialog buttons or the consent callbacks clear it.
     */
    public static boolean dialogOpen;
    public static boolean mailDialogShowing;
    public static boolean likeDialogShown;
    private AnimationDrawable backgroundAnimation;

    /**
     * Assigned in onStart and named after the app_name string; loadSavedOrders reads it, so order
     * loading must not run before the first onStart.
     */
    public static SharedPreferences preferences;

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private static Resources resources;
    private static DatabaseReference maintenanceRef;
    private static DatabaseReference usersRef;
    /**
     * Kept static so the previous listener can be detached before a new one replaces it, which
     * stops callbacks from stacking up.
     */
    private static ValueEventListener tokenListener, coinUpdateListener;

    @SuppressLint("StaticFieldLeak")
    private static TextView creditText;
    @SuppressLint("StaticFieldLeak")
    private static ProgressBar creditProgress;

    /**
     * started turns true only after onStart passes the environment check; onDestroy resets
     * started, busy, tokenVerified and rewardPending to false.
     */
    public static boolean tokenVerified, busy, started, skipPrompt, rewardPending;

    private ValueEventListener coinValueListener, maintenanceListener;
    private PackageManager packageManager;

    /**
     * The list object is cleared and refilled in place because the adapter holds this same
     * reference.
     */
    private static ArrayList<OrderItem> orderList;
    private static LastOrderAdapter orderAdapter;
    private static FragmentManager fragmentManager;
    // One queue, started once, serves every orders request.
    private static RequestQueue queue;

    /**
     * Returns true only when no overlay (like, mail or other dialog, boom menu) is open, the
     * screen has started, nothing asked to skip prompts, the app is in the foreground and no
     * Pollfish survey is present.
     */
    public static boolean canShowDialogs() {
        return !busy
                && !likeDialogShown
                && !mailDialogShowing
                && !dialogOpen
                && !boomMenuOpen
                && started
                && !skipPrompt
                && ConnectionUtils.isAppInForeground()
                && !PollfishManager.isPollfishPresent();
    }

    /**
     * Both success paths of loadOrders end in loadSavedOrders, which calls this, so a finished
     * load schedules the next one 30 seconds later and forms a polling loop.
     */
    private static void scheduleOrderRefresh() {
        ConnectionUtils.postDelayedIfStarted(Main_Menu_A::loadOrders, 30_000);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // When the check fails, the rest of setup is skipped and the static views and references
        // keep their earlier values; onStart and onResume repeat the check before using them.
        if (!ConnectionUtils.verifyEnvironment(this, false))
            return;

        appContext = getApplicationContext();
        resources = appContext.getResources();
        fragmentManager = getSupportFragmentManager();
        activity = this;

        initAdView(R.id.adView);
        initAdView(R.id.adView2);
        // Two database paths are used: users, keyed by the Android id, and
        // config/maintenance_mode.
        usersRef = FirebaseDatabase.getInstance().getReference().child("users");
        maintenanceRef = FirebaseDatabase.getInstance().getReference().child("config").child("maintenance_mode");

        creditProgress = findViewById(R.id.credit_progress);
        packageManager = appContext.getPackageManager();

        final BoomMenuButton boomMenu = findViewById(R.id.bmb);
        boomMenu.setNormalColor(appContext.getResources().getColor(R.color.colorAccent));
        boomMenu.setHighlightedColor(appContext.getResources().getColor(R.color.colorAccent));

        // The order in which builders are added sets the button indexes 0, 1 and 2 that onClicked
        // dispatches on.
        HamButton.Builder buyButton = new HamButton.Builder()
                .normalImageRes(R.drawable.ic_buy)
                .normalColor(Color.WHITE)
                .normalText(resources.getString(R.string.buy_credit).toUpperCase())
                .normalTextColor(Color.BLACK)
                .subNormalTextColor(Color.BLACK)
                .textSize(Util.dp2px(10.0F))
                .imagePadding(new Rect(30, 0, 0, 0))
                .textGravity(Gravity.CENTER)
                .subNormalText(resources.getString(R.string.buy_credit_description));
        boomMenu.addBuilder(buyButton);

        HamButton.Builder mailButton = new HamButton.Builder()
                .normalImageRes(R.drawable.ic_mail)
                .normalColor(Color.WHITE)
                .normalText(resources.getString(R.string.send_email_to_us).toUpperCase())
                .normalTextColor(Color.BLACK)
                .subNormalTextColor(Color.BLACK)
                .textSize(Util.dp2px(10.0F))
                .imagePadding(new Rect(30, 0, 0, 0))
                .textGravity(Gravity.CENTER)
                .subNormalText(resources.getString(R.string.send_email_description));
        boomMenu.addBuilder(mailButton);

        // The subtitle is chosen once, from whether the other app is installed when the screen is
        // created; it is not updated if that changes later.
        HamButton.Builder otherAppButton = new HamButton.Builder()
                .normalImageRes(R.drawable.ic_person_add)
                .normalColor(Color.WHITE)
                .normalText(resources.getString(R.string.free_followers).toUpperCase())
                .normalTextColor(Color.BLACK)
                .subNormalTextColor(Color.BLACK)
                .textSize(Util.dp2px(10.0F))
                .imagePadding(new Rect(30, 0, 0, 0))
                .textGravity(Gravity.CENTER)
                .subTextGravity(Gravity.CENTER)
                .subNormalText(isPackageInstalled(AppConfig.otherAppPackage, packageManager)
                        ? resources.getString(R.string.free_followers_description_open)
                        : resources.getString(R.string.free_followers_description_download));
        boomMenu.addBuilder(otherAppButton);

        boomMenu.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onBoomDidHide() {
                boomMenuOpen = false;
            }

            @Override
            public void onBackgroundClick() { }

            @Override
            public void onBoomWillHide() { }

            @Override
            public void onBoomDidShow() {
                boomMenuOpen = true;
            }

            @Override
            public void onBoomWillShow() { }

            @Override
            public void onClicked(int index, BoomButtonBuilder builder) {
                // Index 0 opens the packages screen and 1 the mail dialog; every other index, in
                // practice 2, opens the other app or its store page.
                if (index == 0) {
                    openPackagesActivity();
                } else if (index == 1) {
                    showSendMailDialog();
                } else {
                    openFollowersApp();
                }
            }
        });

        // Runs after the database references are set, because the listeners are built on usersRef
        // and maintenanceRef.
        initFirebaseListeners();

        findViewById(R.id.send_like).setOnClickListener(this::onSendLikeClicked);
        findViewById(R.id.reward_coin).setOnClickListener(this::onRewardCoinClicked);

        ConstraintLayout layout = findViewById(R.id.main_layout);
        // The layout background must be an AnimationDrawable or this cast throws; onResume starts
        // it and onPause stops it.
        backgroundAnimation = (AnimationDrawable) layout.getBackground();
        backgroundAnimation.setEnterFadeDuration(5_000);
        backgroundAnimation.setExitFadeDuration(2_000);

        LottieAnimationView lottieAnimation = findViewById(R.id.main_animation);
        lottieAnimation.setImageAssetsFolder("drawable/");
        lottieAnimation.playAnimation();

        creditText = findViewById(R.id.user_credit);
        // Shows the cached AppConfig.coinCount until the coin listener delivers the stored value.
        creditText.setText(AppConfig.coinCount + " ");

        // The credit image, the credit text and the purchase button all lead to the same packages
        // screen.
        findViewById(R.id.credit_image).setOnClickListener(this::onCreditImageClicked);
        creditText.setOnClickListener(this::onCreditTextClicked);
        findViewById(R.id.credit_purchase).setOnClickListener(this::onCreditPurchaseClicked);

        RecyclerView orderListView = findViewById(R.id.last_order_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderListView.setLayoutManager(layoutManager);

        // A fresh list and adapter are made on each creation; tapping an order row passes its post
        // URL to openInstagram.
        orderList = new ArrayList<>();
        orderAdapter = new LastOrderAdapter(appContext, orderList, this::openInstagram);
        orderListView.setAdapter(orderAdapter);
    }

    private void openPackagesActivity() {
        startActivity(new Intent(this, Packages_A.class));
        overridePendingTransition(0, 0);
    }

    private void showSendMailDialog() {
        DialogFragment dialog = new SendMailDialog();
        // Any earlier copy under the same tag is removed first, so only one mail dialog is
        // attached; the flag is raised after show.
        Fragment existing = fragmentManager.findFragmentByTag("sendMailDialog");
        if (existing != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(existing);
            transaction.commit();
        }
        dialog.show(getSupportFragmentManager(), "sendMailDialog");
        mailDialogShowing = true;
    }

    /**
     * Runs the consent flow. On success it marks the promotion as granted, both in AppConfig and
     * under the user's rewarded_promotion node, and adds 10 coins. Either outcome clears
     * dialogOpen, which onStart raised before the gift dialog.
     */
    private void showRateDialog() {
        ConsentHelper.requestConsent(this, new ConsentHelper.ConsentCallback() {
            @Override
            public void onSuccess() {
                AppConfig.rewardedPromotion = true;
                usersRef.child(AppConfig.androidIdValue).child("rewarded_promotion").setValue(AppConfig.rewardedPromotion);
                addCredit(10);
                dialogOpen = false;
                Toasty.success(appContext, resources.getString(R.string.success_comment) + " 😉", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                dialogOpen = false;
            }
        });
    }

    private void initFirebaseListeners() {
        // When the Android id is still null or empty after this check, no listeners are
        // registered, because every database path below is keyed by it.
        ConnectionUtils.checkAndroidId(this);
        if (AppConfig.androidIdValue == null || AppConfig.androidIdValue.equals(""))
            return;

        // Detaches the previous coin listener so repeated calls do not leave two listeners
        // updating the same views.
        ConnectionUtils.removeListener(usersRef.child(AppConfig.androidIdValue), coinValueListener);
        coinValueListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) { }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing user node, missing coin child or null value all show as 0 coins.
                int value = 0;
                if (snapshot.exists() && snapshot.child("coin").exists()) {
                    Object raw = snapshot.child("coin").getValue();
                    if (raw != null)
                        value = Integer.parseInt(raw.toString());
                }
                // Updates the cached count that onSendLikeClicked compares against the required
                // coins.
                AppConfig.coinCount = value;
                creditText.setText(value + " ");
                creditProgress.setVisibility(View.GONE);
                creditText.setVisibility(View.VISIBLE);
            }
        };
        // Attached after 1500 ms through postDelayedIfStarted, not directly.
        ConnectionUtils.postDelayedIfStarted(this::attachCoinListener, 1500);

        // A null flag counts as not set, so the maintenance listener is registered unless the flag
        // is already true.
        if (AppConfig.systemRepairFlag == null || !AppConfig.systemRepairFlag) {
            ConnectionUtils.removeListener(maintenanceRef, maintenanceListener);
            maintenanceListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) { }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // An absent node leaves the flag unchanged. Boolean.parseBoolean gives true
                    // only for the text "true", in any case, so any other value sets the flag
                    // false before checkSystemRepair runs.
                    if (!snapshot.exists())
                        return;
                    Object raw = snapshot.getValue();
                    if (raw != null)
                        AppConfig.systemRepairFlag = Boolean.parseBoolean(raw.toString());
                    ConnectionUtils.checkSystemRepair(activity);
                }
            };
            ConnectionUtils.postDelayedIfStarted(this::attachMaintenanceListener, 3000);
        }
    }

    private static void onTokenVerified() {
        setTokenVerified();
    }

    /**
     * The flag only moves from false to true here; onDestroy is the only place shown that resets
     * it.
     */
    private static void setTokenVerified() {
        if (!tokenVerified) {
            tokenVerified = true;
        }
    }

    /**
     * With showDialog false the result is silent. Otherwise dialogOpen is raised until the single
     * button is pressed, which dismisses the dialog and clears the flag.
     */
    private static void showTokenError(boolean showDialog) {
        if (!showDialog)
            return;
        dialogOpen = true;
        j.a.a.j_2 dialog = new j.a.a.j_2(activity);
        dialog.S(j.a.a.p.DIALOGUE);
        dialog.T(resources.getString(R.string.opps));
        dialog.J(resources.getString(R.string.error_token_description));
        dialog.L(resources.getString(R.string.ok));
        dialog.K(R.color.negative);
        dialog.M(Typeface.DEFAULT_BOLD);
        dialog.G(false);
        dialog.N((view, dlg) -> {
            if (dlg != null)
                dlg.dismiss();
            dialogOpen = false;
        });
        dialog.I(activity.getWindow().getDecorView());
        dialog.a();
        dialog.U();
    }

    /**
     * Performs a one-shot read of the user node, skipped once the token is verified. The listener
     * is removed inside its own first callback, so it acts as a single read.
     */
    private static void onTokenListener(boolean showError) {
        if (tokenVerified)
            return;

        ConnectionUtils.removeListener(usersRef.child(AppConfig.androidIdValue), tokenListener);
        tokenListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) { }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The token counts as missing when the node or child is absent, the value is null,
                // or its text is empty or the literal "null".
                boolean tokenMissing = true;
                if (snapshot.exists() && snapshot.child("token").exists()) {
                    Object raw = snapshot.child("token").getValue();
                    if (raw != null) {
                        String token = raw.toString();
                        tokenMissing = token.equals("") || token.equals("null");
                    }
                }
                if (tokenMissing) {
                    showTokenError(showError);
                } else {
                    onTokenVerified();
                }
                usersRef.child(AppConfig.androidIdValue).removeEventListener(tokenListener);
            }
        };
        usersRef.child(AppConfig.androidIdValue).addValueEventListener(tokenListener);
    }

    /**
     * Without a network connection, the offline screen is opened with this class as its return
     * target and this screen is finished. Otherwise the token is checked if needed; the toast and
     * the error dialog appear only when showToastIfPending is true.
     */
    private static void prepareRewardVideo(boolean showToastIfPending) {
        if (!ConnectionUtils.isNetworkAvailable(appContext)) {
            Not_Connection_A.setReturnActivity(Main_Menu_A.class);
            activity.startActivity(new Intent(activity, Not_Connection_A.class));
            activity.overridePendingTransition(0, 0);
            activity.finish();
            return;
        }

        if (!tokenVerified) {
            onTokenListener(showToastIfPending);
        }

        if (showToastIfPending) {
            Toasty.info(appContext, resources.getString(R.string.reward_video_wait_loading), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts {"deviceID": <android id>} to the order check URL. It expects {"orders": [{"status",
     * "postURL"}, ...]}, rebuilds the list from it and then adds the saved URLs. When the network
     * is down it leaves for the offline screen instead, as prepareRewardVideo does.
     */
    public static void loadOrders() {
        if (ConnectionUtils.isNetworkAvailable(appContext)) {
            Request<JSONObject> future = new JsonObjectRequest(
                    Request.Method.POST,
                    AppConfig.orderCheckUrl,
                    new JSONObject() {{
                        try {
                            put("deviceID", AppConfig.androidIdValue);
                        } catch (Exception ignored) { }
                    }},
                    response -> {
                        try {
                            orderList.clear();
                            // The response is turned into a string and parsed again to reach the
                            // orders array.
                            JSONArray ordersJson = new JSONObject(response + "").getJSONArray("orders");
                            for (int i = 0; i < ordersJson.length(); i++) {
                                JSONObject order = ordersJson.getJSONObject(i);
                                String status = order.getString("status");
                                String postUrl = order.getString("postURL");
                                orderList.add(createOrderItem(postUrl, status));
                            }
                            orderAdapter.refresh();
                            loadSavedOrders();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadSavedOrders();
                        }
                        ConnectionUtils.clearCache(appContext);
                    },
                    error -> {
                        // A retry after 3 seconds is scheduled only while the list is empty, that
                        // is, before any load has succeeded; when rows already exist, this path
                        // schedules nothing.
                        ConnectionUtils.clearCache(appContext);
                        if (orderList.size() == 0) {
                            ConnectionUtils.postDelayedIfStarted(Main_Menu_A::loadOrders, 3000);
                        }
                    }
            );
            if (queue == null)
                queue = Volley.newRequestQueue(appContext);
            // 30-second timeout, one retry, backoff multiplier 1.0, so the retry also waits 30
            // seconds.
            future.setRetryPolicy(new DefaultRetryPolicy(30_000, 1, 1.0f));
            // The shared queue's cache is cleared before each request so a stored response is not
            // reused.
            queue.getCache().clear();
            queue.add(future);
        } else {
            Not_Connection_A.setReturnActivity(Main_Menu_A.class);
            activity.startActivity(new Intent(activity, Not_Connection_A.class));
            activity.overridePendingTransition(0, 0);
            activity.finish();
        }
    }

    /**
     * Adds one waiting row for each comma-separated URL saved under sentUrlsKey; for example,
     * "u1,u2" gives two rows with the waiting text and the clock avatar.
     */
    private static void loadSavedOrders() {
        String saved = preferences.getString(AppConfig.sentUrlsKey, "");
        if (!Objects.equals(saved, "")) {
            // String.split drops trailing empty pieces, so "u1," yields only u1, while an empty
            // piece in the middle still becomes a row.
            List<String> postUrls = new ArrayList<>(Arrays.asList(saved.split(",")));
            for (int i = 0; i < postUrls.size(); i++) {
                orderList.add(createOrderItem(postUrls.get(i), "wait"));
            }
        }
        // Placeholder rows when there is nothing to show
        if (orderList.size() == 0) {
            orderList.add(new OrderItem(true, 0));
            orderList.add(new OrderItem(true));
        }
        // Refreshes the adapter after saved rows or placeholders are added, then schedules the
        // next poll.
        orderAdapter.refresh();
        scheduleOrderRefresh();
    }

    /**
     * Shows the spinner in place of the balance and then performs a read-then-write of
     * users/<id>/coin with the added amount. For example, a stored 40 plus an amount of 10 writes
     * 50; with no coin node at all, the amount itself is written.
     */
    @SuppressLint("SetTextI18n")
    public static void addCredit(final int amount) {
        // Any earlier pending update listener is detached so two reads cannot both write.
        ConnectionUtils.removeListener(usersRef.child(AppConfig.androidIdValue), coinUpdateListener);
        creditProgress.setVisibility(View.VISIBLE);
        creditText.setVisibility(View.GONE);

        // Reads the stored coin value once, writes the new total and detaches itself
        coinUpdateListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) { }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int current = amount;
                if (snapshot.exists() && snapshot.child("coin").exists()) {
                    Object raw = snapshot.child("coin").getValue();
                    current = raw != null ? amount + Integer.parseInt(raw.toString()) : 0;
                }
                // This write also triggers coinValueListener on the same node, which updates
                // coinCount and the displayed balance.
                usersRef.child(AppConfig.androidIdValue).child("coin").setValue(current);
                usersRef.child(AppConfig.androidIdValue).removeEventListener(coinUpdateListener);
                creditProgress.setVisibility(View.GONE);
                creditText.setVisibility(View.VISIBLE);
            }
        };

        usersRef.child(AppConfig.androidIdValue).addValueEventListener(coinUpdateListener);
    }

    /**
     * Kept as a method so postDelayedIfStarted can run the attach later as a method reference.
     */
    private void attachCoinListener() {
        usersRef.child(AppConfig.androidIdValue).addValueEventListener(coinValueListener);
    }

    private void attachMaintenanceListener() {
        maintenanceRef.addValueEventListener(maintenanceListener);
    }

    /**
     * Maps the status "ok", "wait" or "error" to its label and emoji; any other status gives an
     * item with empty text and an empty avatar.
     */
    private static OrderItem createOrderItem(String postUrl, String status) {
        String statusText = "";
        String avatar = "";
        switch (status) {
            case "ok":
                statusText = resources.getString(R.string.success_post);
                avatar = "👑";
                break;
            case "wait":
                statusText = resources.getString(R.string.waiting_post);
                avatar = "🕘";
                break;
            case "error":
                statusText = resources.getString(R.string.error_post);
                avatar = "❌";
                break;
        }
        return new OrderItem(avatar, postUrl, statusText);
    }

    private void openInstagram(String postUrl) {
        final Uri uri = Uri.parse(postUrl);
        final Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package opens the post in the Instagram app; if that app is missing,
        // startActivity throws ActivityNotFoundException and the store page opens instead.
        likeIntent.setPackage("com.instagram.android");
        try {
            startActivity(likeIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android")));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private void onCreditImageClicked(View view) {
        openPackagesActivity();
    }

    private void onPreStart() { }

    private void initAdView(int adContainerId) { }

    /**
     * Acts only while a reward is pending and a Pollfish survey is present: it dismisses the
     * loading dialog and shows the survey one second later unless busy was set in between.
     * Otherwise it does nothing, and onSurveyReady calls it again.
     */
    private static void showInterstitialAd() {
        if (rewardPending && PollfishManager.isPollfishPresent()) {
            ConnectionUtils.dismissLoadingDialog();
            ConnectionUtils.postDelayedOnMainIfStarted(() -> {
                if (!busy)
                    PollfishManager.showSurvey();
            }, 1000);
        }
    }

    /**
     * Initialises Pollfish with the public key. Closing a survey or finding none re-runs this
     * method, so a new survey is always being prepared.
     */
    private void showRewardedAd() {
        PollfishManager.initPollfish(this, AppConfig.publicKey, new PollfishManager.PollfishListener() {
            @Override
            public void onRewardEarned(int startedSurveys) {
                rewardPending = false;
                String coinWord = resources.getString(R.string.earned_credit);
                // The credit word is plural only above one; for example, 3 gives "3 " followed by
                // the earned_credits string, and 3 coins are added.
                if (startedSurveys > 1)
                    coinWord = resources.getString(R.string.earned_credits);
                addCredit(startedSurveys);
                Toasty.success(appContext, startedSurveys + " " + coinWord, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSurveyClosed() {
                showRewardedAd();
            }

            @Override
            public void onSurveyUnavailable() {
                // Clears the pending flag before re-initialising, so a later onSurveyReady will
                // not pop a survey by itself.
                rewardPending = false;
                showRewardedAd();
            }

            @Override
            public void onSurveyReady() {
                showInterstitialAd();
            }
        });
    }

    /**
     * Shows the loading dialog, marks the reward as pending and removes the reward dialog. The
     * survey appears now if one is present, or when onSurveyReady fires.
     */
    public static void startRewardFlow() {
        ConnectionUtils.showLoadingDialog(activity, false, true);
        rewardPending = true;
        dismissRewardDialog();
        showInterstitialAd();
    }

    /**
     * Cancels a pending reward and re-runs the token check with the waiting toast shown.
     */
    public static void stopRewardFlow() {
        rewardPending = false;
        dismissRewardDialog();
        prepareRewardVideo(true);
    }

    private static void dismissRewardDialog() {
        Fragment dialog = fragmentManager.findFragmentByTag("rewardDialog");
        if (dialog != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(dialog);
            transaction.commit();
        }
    }

    private void onRewardCoinClicked(View view) {
        showRewardDialog();
    }

    /**
     * Any attached reward dialog is removed before the new one is shown under the same tag.
     */
    private void showRewardDialog() {
        DialogFragment dialog = new RewardDialog();
        dismissRewardDialog();
        dialog.show(fragmentManager, "rewardDialog");
    }

    /**
     * Built when onStart finds the promotion not yet granted. Yes leads to onRewardDialogConfirm;
     * No dismisses the dialog and clears dialogOpen.
     */
    private void showGiftCreditDialog() {
        j.a.a.j_2 dialog = new j.a.a.j_2(activity);
        dialog.S(j.a.a.p.DIALOGUE);
        dialog.G(false);
        dialog.T(resources.getString(R.string.gift_credit_title));
        dialog.J(resources.getString(R.string.gift_credit_description));
        dialog.Q(resources.getString(R.string.yes));
        dialog.P(R.color.negative);
        dialog.R(Typeface.DEFAULT_BOLD);
        dialog.O((view, dlg) -> onRewardDialogConfirm(view, dlg));
        dialog.L(resources.getString(R.string.no));
        dialog.K(R.color.positive);
        dialog.N((view, dlg) -> {
            dialogOpen = false;
            if (dlg != null)
                dlg.dismiss();
        });
        dialog.I(getWindow().getDecorView());
        dialog.a();
        dialog.U();
    }

    /**
     * dialogOpen stays raised on both branches until the consent callbacks or the install dialog's
     * buttons clear it.
     */
    private void onRewardDialogConfirm(View v, Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
        if (ConnectionUtils.isInstalledFromPlayStore(appContext)) {
            showRateDialog();
        } else {
            // When the app was not installed from the Play Store, an install prompt is shown after
            // 100 ms instead of the consent flow.
            showInstallDialogDelayed();
        }
    }

    private void onSendLikeClicked(View view) {
        if (AppConfig.enabled) {
            // The cost is 100 coins when isIndia is set and 50 otherwise; for example, a balance
            // of 60 opens the dialog in the second case but shows the required_credit error with
            // 100 in the first.
            final int requiredCoins = AppConfig.isIndia ? 100 : 50;
            if (AppConfig.coinCount >= requiredCoins) {
                DialogFragment dialog = new SendLikeDialog();
                // Any attached like dialog is removed before a new one is shown under the same
                // tag; likeDialogShown is then raised for canShowDialogs.
                Fragment existing = getSupportFragmentManager().findFragmentByTag("sendLikeDialog");
                if (existing != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(existing);
                    transaction.commit();
                }
                dialog.show(getSupportFragmentManager(), "sendLikeDialog");
                likeDialogShown = true;
            } else {
                Toasty.error(appContext, resources.getString(R.string.required_credit, String.valueOf(requiredCoins)), Toast.LENGTH_LONG).show();
            }
        } else {
            // When AppConfig.enabled is false, the system_repair message is shown and no dialog
            // opens.
            Toasty.error(appContext, resources.getString(R.string.system_repair), Toast.LENGTH_LONG).show();
        }
    }

    private void onCreditTextClicked(View view) {
        openPackagesActivity();
    }

    private void onCreditPurchaseClicked(View view) {
        openPackagesActivity();
    }

    @Override
    public void onBackPressed() {
        // A second press within two seconds closes the app
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            finishAndRemoveTask();
            System.exit(0);
        } else {
            Toasty.info(appContext, resources.getString(R.string.tap_exit), Toast.LENGTH_LONG).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Its install button closes the dialog and opens the store page for this app's own package;
     * its other button only closes it. Both clear dialogOpen.
     */
    private void showInstallPlayStoreDialog() {
        j.a.a.j_2 dialog = new j.a.a.j_2(activity);
        dialog.S(j.a.a.p.DIALOGUE);
        dialog.G(false);
        dialog.T(AppConfig.appName);
        dialog.J(resources.getString(R.string.required_play_store_install));
        dialog.Q(resources.getString(R.string.install));
        dialog.P(R.color.negative);
        dialog.R(Typeface.DEFAULT_BOLD);
        dialog.O((view, dlg) -> openPlayStoreForInstall(view, dlg));
        dialog.L(resources.getString(R.string.not_install));
        dialog.K(R.color.positive);
        dialog.N((view, dlg) -> {
            if (dlg != null)
                dlg.dismiss();
            dialogOpen = false;
        });
        dialog.I(getWindow().getDecorView());
        dialog.a();
        dialog.U();
    }

    private void showInstallDialogDelayed() {
        ConnectionUtils.postDelayedIfStarted(this::showInstallPlayStoreDialog, 100);
    }

    private void openFollowersApp() {
        Intent intent;
        if (isPackageInstalled(AppConfig.otherAppPackage, packageManager)) {
            // Copies the installed app's launch intent; otherwise the store page for
            // otherAppPackage is opened.
            intent = new Intent(getPackageManager().getLaunchIntentForPackage(AppConfig.otherAppPackage));
        } else {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + AppConfig.otherAppPackage));
        }
        startActivity(intent);
    }

    private void openPlayStoreForInstall(View view, Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
        dialogOpen = false;
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + appContext.getPackageName())));
    }

    /**
     * The static flags are reset so a new instance starts with a fresh token check and no pending
     * reward.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        started = false;
        busy = false;
        tokenVerified = false;
        rewardPending = false;

        // Listeners are detached only when the environment check passes, the same condition under
        // which onCreate set up the references.
        if (ConnectionUtils.verifyEnvironment(this, false)) {
            ConnectionUtils.removeListener(usersRef.child(AppConfig.androidIdValue), coinUpdateListener);
            ConnectionUtils.removeListener(usersRef.child(AppConfig.androidIdValue), coinValueListener);
            ConnectionUtils.removeListener(usersRef.child(AppConfig.androidIdValue), tokenListener);
            ConnectionUtils.removeListener(maintenanceRef, maintenanceListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped here and restarted in onResume, so the background only animates while the screen
        // is visible.
        if (backgroundAnimation != null && backgroundAnimation.isRunning())
            backgroundAnimation.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike onCreate and onStart, this check is called with true.
        if (!ConnectionUtils.verifyEnvironment(this, true))
            return;

        if (backgroundAnimation != null && !backgroundAnimation.isRunning())
            backgroundAnimation.start();

        // Posted to run after the current message, so the survey setup starts once resume has
        // finished; surveys that close re-enter it through the listener.
        new Handler().post(this::showRewardedAd);
        new UpdateCheckTask(this).execute();
        App.showAppOpenAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preferences are assigned before the environment check, so they exist even when the
        // rest of onStart is skipped.
        preferences = appContext.getSharedPreferences(appContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        if (!ConnectionUtils.verifyEnvironment(this, false))
            return;

        ConnectionUtils.checkAndroidId(this);
        onPreStart();
        // Set only after the checks pass; canShowDialogs requires it, and onDestroy clears it.
        started = true;

        // Token check without a dialog or toast, posted so it runs after onStart returns.
        new Handler().post(() -> prepareRewardVideo(false));

        // The gift dialog appears only when the promotion flag is explicitly false; null skips it.
        // dialogOpen is raised during the 3-second wait so no other dialog cuts in.
        if (AppConfig.rewardedPromotion != null && !AppConfig.rewardedPromotion) {
            dialogOpen = true;
            ConnectionUtils.postDelayedIfStarted(this::showGiftCreditDialog, 3000);
        }

        new Handler().post(() -> {
            String url1 = preferences.getString(AppConfig.firstKey, "");
            String url2 = preferences.getString(AppConfig.secondKey, "");
            // A saved purchase is passed on only when both stored values are non-empty; the first
            // order load follows in either case.
            if (!Objects.equals(url1, "") && !Objects.equals(url2, "")) {
                Packages_A.handleSavedPurchase(activity, url1, url2, false);
            }
            loadOrders();
        });
    }
}
