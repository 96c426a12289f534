/*
 * Lets the user submit a post URL and spends coins from their record in Firebase Realtime Database
 * to queue it under post_url. A tap on send trims the input, then checks the network, then the
 * domain, then reads the balance twice: once in verifyCoinsForPost and again in
 * deductCoinsAndPost, which writes the lowered balance and then the post entry. The cost is 100
 * coins when AppConfig.isIndia is set and 50 otherwise, and that pair of numbers appears in the
 * check, the deduction, the refund and the message. Each balance listener removes itself after its
 * first callback, and onDestroy detaches both again if the sheet closes first.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.All_Activities.Not_Connection_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.Code_Classes.ConnectionUtils;
import com.bravatia.sifresizbegeni.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class SendLikeDialog extends BottomSheetDialogFragment {

    /**
     * Points at users/<androidIdValue> and is built in onCreateView, so every coin method expects
     * onCreateView to have run first.
     */
    private DatabaseReference userRef;
    private Context context;
    private Resources resources;
    private EditText urlInput;
    private String postUrl;
    /**
     * Kept in fields so ConnectionUtils.removeListener can detach the previous listener before a
     * new one is made, and so onDestroy can detach whatever is still attached.
     */
    private ValueEventListener checkCoinListener;
    private ValueEventListener deductCoinListener;

    /**
     * AppConfig.defaultValue takes the URL before the network check; it is the same field
     * onCreateView copies into the input and onDestroy resets to empty.
     */
    private void checkConnectionAndProceed() {
        AppConfig.defaultValue = postUrl;
        if (!ConnectionUtils.isNetworkAvailable(context)) {
            Not_Connection_A.setReturnActivity(Main_Menu_A.class);
            // The activity is fetched before startActivity; requireNonNull throws if the fragment
            // is no longer attached to one.
            Activity activity = getActivity();
            startActivity(new Intent(context, Not_Connection_A.class));
            Objects.requireNonNull(activity).overridePendingTransition(0, 0);
            activity.finish();
        } else {
            chooseSendFlow();
        }
    }

    /**
     * Second read of the balance, right before spending, since it may have changed since
     * verifyCoinsForPost read it.
     */
    private void deductCoinsAndPost() {
        ConnectionUtils.removeListener(userRef, deductCoinListener);
        deductCoinListener = new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing record, a missing coin child or a null value all leave the balance at
                // 0, which fails the cost check; the value is parsed from its string form, so it
                // must be a whole number.
                int currentCoins = 0;
                if (snapshot.exists() && snapshot.child("coin").exists()) {
                    Object value = snapshot.child("coin").getValue();
                    if (value != null) {
                        currentCoins = Integer.parseInt(value.toString());
                    }
                }
                // Worked example outside India: a coin value of 120 passes the 50 check and the
                // write below stores 120 - 50 = 70.
                if (currentCoins >= (AppConfig.isIndia ? 100 : 50)) {
                    // Same path as userRef plus the coin child, rebuilt from
                    // AppConfig.androidIdValue.
                    DatabaseReference coinRef = FirebaseDatabase.getInstance().getReference()
                            .child("users")
                            .child(AppConfig.androidIdValue)
                            .child("coin");
                    coinRef.setValue(currentCoins - (AppConfig.isIndia ? 100 : 50))
                            .addOnCompleteListener(task -> {
                                DatabaseReference postRef = FirebaseDatabase.getInstance().getReference()
                                        .child("post_url")
                                        .child(System.currentTimeMillis() / 1000 + "_" + AppConfig.androidIdValue + "_" + new Random().nextInt());
                                Map<String, String> postContent = new HashMap<>();
                                // Each post_url child holds a single pair, the device id mapped to
                                // the submitted URL.
                                postContent.put(AppConfig.androidIdValue, postUrl);
                                // A refused post gets its coins back instead of being saved as sent.
                                postRef.setValue(postContent, (error, ref) -> {
                                    if (error == null)
                                        saveSentUrl();
                                    else {
                                        // The refund matches the deduction, 100 or 50 by the same
                                        // flag, and goes through Main_Menu_A.addCredit rather than
                                        // a write to coinRef here.
                                        Main_Menu_A.addCredit(AppConfig.isIndia ? 100 : 50);
                                        Toasty.error(context, resources.getString(R.string.send_failed), Toast.LENGTH_LONG).show();
                                    }
                                });
                            });
                } else {
                    showInsufficientCredit();
                }
                // Removing the listener turns it into a single read; left attached, any later
                // change to the user record would call it again and run the deduction again.
                userRef.removeEventListener(deductCoinListener);
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        userRef.addValueEventListener(deductCoinListener);
    }

    /**
     * Appends the URL to a comma-joined list in preferences: an empty list becomes just the URL,
     * "a,b" becomes "a,b,URL", and a repeated URL is appended again. The order list is then
     * reloaded from Main_Menu_A.
     */
    private void saveSentUrl() {
        String sentUrls = Main_Menu_A.preferences.getString(AppConfig.sentUrlsKey, "");
        Main_Menu_A.preferences.edit()
                .putString(AppConfig.sentUrlsKey, Objects.equals(sentUrls, "") ? postUrl : sentUrls + "," + postUrl)
                .apply();
        Main_Menu_A.loadOrders();
        Toasty.success(context, resources.getString(R.string.success), Toast.LENGTH_SHORT).show();
    }

    /**
     * First balance read; it only decides whether to go on and deducts nothing, leaving the spend
     * to deductCoinsAndPost.
     */
    private void verifyCoinsForPost() {
        ConnectionUtils.removeListener(userRef, checkCoinListener);
        checkCoinListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int currentCoins = 0;
                if (snapshot.exists() && snapshot.child("coin").exists()) {
                    Object value = snapshot.child("coin").getValue();
                    if (value != null) {
                        currentCoins = Integer.parseInt(value.toString());
                    }
                }
                if (currentCoins >= (AppConfig.isIndia ? 100 : 50)) {
                    deductCoinsAndPost();
                } else {
                    showInsufficientCredit();
                }
                // Detached after the first callback, so one tap causes at most one call to
                // deductCoinsAndPost from this listener.
                userRef.removeEventListener(checkCoinListener);
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        userRef.addValueEventListener(checkCoinListener);
    }

    /**
     * Shown when the URL fails the domain test. It is attached to this sheet's window decor view,
     * so getDialog() and its window must both be non-null here, and its button callback dismisses
     * the dialog it is given when that is not null.
     */
    private void showErrorDialog() {
        j.a.a.j_2 dialog = new j.a.a.j_2(context);
        dialog.S(j.a.a.p.DIALOGUE);
        dialog.T(resources.getString(R.string.opps));
        dialog.J(resources.getString(R.string.error_post_url));
        dialog.L(resources.getString(R.string.ok));
        dialog.K(R.color.negative);
        dialog.M(Typeface.DEFAULT_BOLD);
        dialog.G(false);
        dialog.N((v, d) -> {
            if (d != null) d.dismiss();
        });
        dialog.I(Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getDecorView());
        dialog.a();
        dialog.U();
    }

    /**
     * The input is trimmed, so blank or all-space text stops here with a toast before any network
     * or database work.
     */
    private void onSendClicked(View view) {
        postUrl = urlInput.getText().toString().trim();
        if (!postUrl.equals("")) {
            checkConnectionAndProceed();
        } else {
            Toasty.error(context, resources.getString(R.string.post_url_required), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A plain substring test: any text containing instagram.com anywhere goes on to the coin
     * check.
     */
    private void chooseSendFlow() {
        if (postUrl.contains("instagram.com")) {
            verifyCoinsForPost();
        } else {
            showErrorDialog();
        }
    }

    private void showInsufficientCredit() {
        dismiss();
        // The required_credit message is filled with "100" or "50" by the same flag that sets the
        // cost.
        Toasty.error(context, resources.getString(R.string.required_credit, AppConfig.isIndia ? "100" : "50"), Toast.LENGTH_LONG).show();
        dismiss();
    }

    /**
     * Caches context, resources and the input field and builds userRef; every method on the send
     * path reads those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_send_like, container, false);
        context = getContext();
        resources = Objects.requireNonNull(context).getResources();
        urlInput = rootView.findViewById(R.id.user_post_url);

        rootView.findViewById(R.id.send_like).setOnClickListener(this::onSendClicked);
        // Pre-fills the input with AppConfig.defaultValue and moves the cursor to the end of it.
        urlInput.setText(AppConfig.defaultValue);
        urlInput.setSelection(urlInput.getText().length());

        userRef = FirebaseDatabase.getInstance().getReference()
                .child("users")
                .child(AppConfig.androidIdValue);

        TextView note = rootView.findViewById(R.id.textView2);
        // account_not_private is filled with "2" or "1" by the isIndia flag.
        note.setText(resources.getString(R.string.account_not_private, AppConfig.isIndia ? "2" : "1"));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Main_Menu_A.likeDialogShown = false;
        AppConfig.defaultValue = "";
        ConnectionUtils.removeListener(userRef, checkCoinListener);
        ConnectionUtils.removeListener(userRef, deductCoinListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        d.getBehavior().setPeekHeight(getResources().getDimensionPixelSize(R.dimen.peekHeight));
        return d;
    }

}
