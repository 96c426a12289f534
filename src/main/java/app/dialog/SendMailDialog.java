/*
 * A support sheet: the user types a message, which is sent through a mailto intent and an app
 * chooser. It also shows the device id from AppConfig and copies it to the clipboard on tap, with
 * a short vibration.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.R;

import es.dmoral.toasty.Toasty;

import java.util.Objects;

public class SendMailDialog extends BottomSheetDialogFragment {

    private Resources resources;
    private EditText bodyInput;

    /**
     * Text that is blank after trimming gives a toast; otherwise it goes to sendEmail.
     */
    private void onSendMailClicked(Context context, View view) {
        String mailBody = bodyInput.getText().toString().trim();
        if (mailBody.equals("")) {
            Toasty.error(context, resources.getString(R.string.email_required), Toast.LENGTH_LONG).show();
        } else {
            sendEmail(mailBody);
        }
    }

    /**
     * Subject is the app name, a space and the support string; body is email_body, ", " and the
     * user text. Both pass through Uri.encode, so spaces, "&" or "?" in the user text stay inside
     * the body parameter of the mailto query.
     */
    private void sendEmail(String body) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String subject = resources.getString(R.string.app_name) + " " + resources.getString(R.string.support);
        String content = resources.getString(R.string.email_body) + ", " + body;
        sendIntent.setData(Uri.parse("mailto:?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(content) + "&to=app@company.example"));
        // Wrapping the intent in a chooser lets the user pick the mail app, with
        // email_select_provider as the chooser title.
        startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.email_select_provider)));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_send_mail, container, false);
        Context context = getContext();
        resources = Objects.requireNonNull(context).getResources();
        bodyInput = rootView.findViewById(R.id.mail_body);

        // The context from getContext is captured by the click lambda, so the toast uses the
        // context seen when the view was created.
        rootView.findViewById(R.id.send_mail).setOnClickListener(v -> onSendMailClicked(context, v));

        TextView supportIdText = rootView.findViewById(R.id.support_id);
        // The id is appended to the layout's text only when it is non-null and non-empty;
        // otherwise the whole row is hidden.
        if (Objects.nonNull(AppConfig.androidIdValue) && !AppConfig.androidIdValue.equals("")) {
            supportIdText.setText(supportIdText.getText() + " " + AppConfig.androidIdValue);
        } else {
            supportIdText.setVisibility(View.GONE);
        }

        // Tapping the support id copies it to the clipboard
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is built once, when the view is created, using the id as both label and text;
        // every tap copies that same clip.
        ClipData clip = ClipData.newPlainText(AppConfig.androidIdValue, AppConfig.androidIdValue);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        supportIdText.setOnClickListener(v -> {
            clipboard.setPrimaryClip(clip);
            // Each tap vibrates for 250 milliseconds as feedback for the copy.
            vibrator.vibrate(250);
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the flag on Main_Menu_A that is named for this sheet being shown.
        Main_Menu_A.mailDialogShowing = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Uses the peekHeight2 dimension for how much of the sheet shows at first.
        d.getBehavior().setPeekHeight(getResources().getDimensionPixelSize(R.dimen.peekHeight2));
        return d;
    }

}
