/*
 * Runs the launch screen: it plays a Lottie animation twice while it signs in to Firebase,
 * anonymously when no user is signed in, and reads the config node and the device's user node once
 * each. It then opens the main menu, hands off to the maintenance check, or opens the
 * no-connection screen. Two completion points must meet: the second animation end, and the arrival
 * of both database reads. The static dataLoaded tracks the reads as null, then false, then true.
 * Whichever point finishes last does the navigation, so either order works, and each onStart
 * resets dataLoaded and restarts the loads.
 */
package com.bravatia.sifresizbegeni.All_Activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.Code_Classes.ConnectionUtils;
import com.bravatia.sifresizbegeni.R;

import es.dmoral.toasty.Toasty;

public class Splash_A extends AppCompatActivity {
    /**
     * Counts animation ends still to come; starting at 2, the animation plays once more after the
     * first end, and the second end decides what happens next.
     */
    private int animationRepeatsLeft = 2;
    private FirebaseDatabase database;
    private DatabaseReference usersRef;
    private ValueEventListener usersListener;
    private Context appContext;
    private Resources appResources;
    private DatabaseReference configRef;
    private ValueEventListener configListener;
    /**
     * Static so that the static navigateWhenReady can start activities from this screen; it is set
     * in onCreate only when verifyEnvironment passes.
     */
    private static Splash_A instance;
    /**
     * Progress of the two database reads: null means none has arrived, false means one has, and
     * true means both have (set by navigateWhenReady).
     */
    private static Boolean dataLoaded;
    public static boolean skipToMenu;
    /**
     * Set when the second animation end found the data not ready, so a later navigateWhenReady
     * knows the animation no longer holds up navigation.
     */
    private static boolean animationDone;

    // bu metot sonraki Activity e geçer.
    public static void navigateWhenReady() {
        // Marks both reads as done, so an animation end that comes later navigates directly.
        dataLoaded = true;
        // Navigates only when the animation has finished, skipToMenu is set and maintenance is
        // known to be off. If the maintenance flag is true, it defers to checkSystemRepair. When
        // the flag is still null, neither branch runs.
        if (animationDone && skipToMenu && AppConfig.systemRepairFlag != null && !AppConfig.systemRepairFlag) {
            ConnectionUtils.dismissLoadingDialog();
            // Example: both reads finish while the animation is on its second run; animationDone
            // is false, so nothing happens here and onAnimationEnd makes the move instead.
            instance.startActivity(new Intent(instance, Main_Menu_A.class));
            instance.overridePendingTransition(0, 0);
            instance.finish();
        } else if (AppConfig.systemRepairFlag != null && AppConfig.systemRepairFlag) {
            ConnectionUtils.dismissLoadingDialog();
            ConnectionUtils.checkSystemRepair(instance);
        }
    }

    // statik değişkenleri veritabanından yüklemek için metot.
    private void loadConfig() {
        configRef = database.getReference().child("config");
        // Called before configListener is replaced, since after that the old listener could no
        // longer be reached for removal.
        ConnectionUtils.removeListener(configRef, configListener);
        configListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError e) {
                // A refused read leaves nothing to wait for; the no-connection screen retries.
                if (!isFinishing())
                    showNoConnection();
            }

            @Override
            public void onDataChange(DataSnapshot d) {
                // A missing node or child leaves the earlier AppConfig values in place; any text
                // other than "true" (ignoring case) parses to false.
                if (d.exists()) {
                    Object aa = d.child("accept_request").getValue();
                    Object ar = d.child("maintenance_mode").getValue();
                    if (aa != null)
                        AppConfig.enabled = Boolean.parseBoolean(aa.toString());
                    if (ar != null)
                        AppConfig.systemRepairFlag = Boolean.parseBoolean(ar.toString());
                }
                // Counts as one of the two awaited reads even when the config node is absent.
                onDataLoaded();
                // Removing itself after the first delivery turns the live listener into a one-time
                // read.
                configRef.removeEventListener(configListener);
            }
        };
        configRef.addValueEventListener(configListener);
    }

    // kullanıcı verilerini yüklemek için metot.
    private void loadUserData() {
        // The config read is started first; the two reads then complete independently and in
        // either order.
        loadConfig();
        usersRef = database.getReference().child("users").child(AppConfig.androidIdValue);
        ConnectionUtils.removeListener(usersRef, usersListener);
        usersListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError e) {
                if (!isFinishing())
                    showNoConnection();
            }

            @Override
            public void onDataChange(DataSnapshot d) {
                Object obj = d.child("rewarded_promotion").getValue();
                // A missing value counts as false; Boolean.valueOf gives true only for the text
                // "true", ignoring case.
                AppConfig.rewardedPromotion = obj != null ? Boolean.valueOf(obj.toString()) : false;
                onDataLoaded();
                usersRef.removeEventListener(usersListener);
            }
        };
        usersRef.addValueEventListener(usersListener);

    }

    // firebase sunucusuna bağlanmak için gerekli hesabı bağlama metodu.
    private void onSignInComplete(Task<?> ht) {
        // If sign-in fails, nothing is loaded, and the no-connection screen lets the user retry.
        if (ht.isSuccessful()) {
            // The write is not awaited before loading; FCM_Service.onNewToken removes this
            // init_user marker when it stores a token.
            FirebaseDatabase.getInstance().getReference().child("users").child(AppConfig.androidIdValue).child("init_user").setValue(true);
            loadUserData();
        } else
            showNoConnection();
    }

    @SuppressLint("HardwareIds")
    private void ensureSignedIn() {
        // When checkAndroidId returns false, nothing is loaded and dataLoaded stays null.
        if (ConnectionUtils.checkAndroidId(this)) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser() != null) {
                loadUserData();
            } else {
                // Binding the callback to this activity drops it if the activity stops before
                // sign-in completes.
                mAuth.signInAnonymously().addOnCompleteListener(this, this::onSignInComplete);
            }
        }
    }

    // no connection ekranı için gerekli alanları belirleyen ve açan metot.
    private void showNoConnection() {
        // Passes Splash_A as the return target before opening Not_Connection_A.
        Not_Connection_A.setReturnActivity(Splash_A.class);
        startActivity(new Intent(instance, Not_Connection_A.class));
        overridePendingTransition(0, 0);
        // Finishing here keeps the splash off the back stack.
        finish();
    }

    // veriler yüklendikten sonra dataLoaded adındaki Boolean e değer ekler.
    private void onDataLoaded() {
        // The first arrival turns null into false, and the second finds false and calls
        // navigateWhenReady. Example: config arrives (null becomes false), then user data arrives
        // (false, so navigateWhenReady sets true).
        if (dataLoaded == null)
            dataLoaded = false;
        else
            navigateWhenReady();
    }

    /**
     * Back is ignored, so the splash cannot be left while loads are pending.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The animation listener and shared state are set up only when verifyEnvironment passes;
        // otherwise the layout shows with no navigation logic.
        if (ConnectionUtils.verifyEnvironment(this, false)) {
            appContext = getApplicationContext();
            appResources = appContext.getResources();
            instance = this;
            // A new splash plays its animation anew.
            animationDone = false;
            database = FirebaseDatabase.getInstance();
            LottieAnimationView animation = findViewById(R.id.splash);
            animation.setImageAssetsFolder("drawable/");
            animation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Example: the first end drops the count from 2 to 1 and replays; the second
                    // end drops it to 0 and falls through to the checks below.
                    animationRepeatsLeft--;
                    if (animationRepeatsLeft > 0)
                        animation.playAnimation();
                    else if (dataLoaded != null && dataLoaded && skipToMenu && AppConfig.systemRepairFlag != null && !AppConfig.systemRepairFlag) {
                        startActivity(new Intent(instance, Main_Menu_A.class));
                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        // Data is still pending or a condition fails; animationDone lets a later
                        // navigateWhenReady finish, while the loading dialog and toast cover the
                        // wait.
                        animationDone = true;
                        // Without a network the reads may not arrive, so the no-connection screen
                        // opens instead.
                        if (ConnectionUtils.isNetworkAvailable(appContext)) {
                            ConnectionUtils.showLoadingDialog(instance, false, false);
                            Toasty.info(appContext, appResources.getString(R.string.wait), Toast.LENGTH_LONG).show();
                        } else
                            showNoConnection();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationStart(Animator animator) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ConnectionUtils.verifyEnvironment(this, false)) {
            // Detaches listeners that have not yet removed themselves, so a read arriving after
            // destruction does not run against this activity.
            ConnectionUtils.removeListener(usersRef, usersListener);
            ConnectionUtils.removeListener(configRef, configListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes true here, unlike the other lifecycle checks, and ignores the result.
        ConnectionUtils.verifyEnvironment(this, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ConnectionUtils.verifyEnvironment(this, false)) {
            ConnectionUtils.checkSimCountry(this);
            // Called on every start, so the data is reloaded each time the activity returns to the
            // foreground; both loads of this start are awaited anew.
            dataLoaded = null;
            ensureSignedIn();
        }
    }

}
