// Stand-in for an alert-dialog library that no registry serves: a builder whose dialog shows a
// title, a message and up to two buttons on the app's CustomBlurDialogue panel.
package j.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import stream.customalert.ui.CustomBlurDialogue;

/**
 * Builds a dialog on a CustomBlurDialogue panel. The setters of j_2 store a title, a message, up
 * to two buttons and a view to blur behind. a() lays these out in a padded column, skipping any
 * null text, and U() shows the dialog, building it first if none exists. A button with no listener
 * just dismisses the dialog.
 */
public class a {

    public enum p {
        DIALOGUE
    }

    public interface ButtonListener {
        void onClick(View view, Dialog dialog);
    }

    public static class q {
        public static int a(Context context, int dp) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }

    public static class j_2 {
        private final Context context;
        private CharSequence title, message, negativeText, positiveText;
        private int negativeColor, positiveColor;
        private Typeface negativeTypeface, positiveTypeface;
        private ButtonListener negativeListener, positiveListener;
        private View behind;
        private boolean cancelable = true;
        private Dialog dialog;

        public j_2(Context context) {
            this.context = context;
        }

        public void S(p style) {
        }

        public void T(CharSequence title) {
            this.title = title;
        }

        public void J(CharSequence message) {
            this.message = message;
        }

        public void L(CharSequence text) {
            negativeText = text;
        }

        public void K(int colorRes) {
            negativeColor = colorRes;
        }

        public void M(Typeface typeface) {
            negativeTypeface = typeface;
        }

        public void N(ButtonListener listener) {
            negativeListener = listener;
        }

        public void Q(CharSequence text) {
            positiveText = text;
        }

        public void P(int colorRes) {
            positiveColor = colorRes;
        }

        public void R(Typeface typeface) {
            positiveTypeface = typeface;
        }

        public void O(ButtonListener listener) {
            positiveListener = listener;
        }

        public void I(View decorView) {
            behind = decorView;
        }

        public void G(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public Dialog a() {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            CustomBlurDialogue panel = new CustomBlurDialogue(context, null);
            if (behind != null)
                panel.blurView(behind, 10);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            int pad = q.a(context, 16);
            content.setPadding(pad, pad, pad, pad);
            addText(content, title, Typeface.DEFAULT_BOLD);
            addText(content, message, Typeface.DEFAULT);
            addButton(content, negativeText, negativeColor, negativeTypeface, negativeListener);
            addButton(content, positiveText, positiveColor, positiveTypeface, positiveListener);
            panel.addView(content);
            dialog.setContentView(panel);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public void U() {
            if (dialog == null)
                a();
            dialog.show();
        }

        private void addText(LinearLayout content, CharSequence text, Typeface typeface) {
            if (text == null)
                return;
            TextView view = new TextView(context);
            view.setText(text);
            view.setTypeface(typeface);
            content.addView(view);
        }

        private void addButton(LinearLayout content, CharSequence text, int colorRes, Typeface typeface, ButtonListener listener) {
            if (text == null)
                return;
            Button button = new Button(context);
            button.setText(text);
            if (colorRes != 0)
                button.setBackgroundColor(context.getColor(colorRes));
            if (typeface != null)
                button.setTypeface(typeface);
            button.setOnClickListener(v -> {
                if (listener != null)
                    listener.onClick(v, dialog);
                else
                    dialog.dismiss();
            });
            content.addView(button);
        }
    }
}
