// Stand-in for the BoomMenu library, which no registry here serves: a button that, when tapped,
// shows its buttons (image, text, sub-text) in a plain menu; tapping one reports it and hides it.
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.HamButton;

import java.util.ArrayList;
import java.util.List;

/**
 * When tapped, lists its HamButton builders as rows in a plain Dialog instead of the library's
 * animated boom; tapping a row dismisses the dialog and reports that row's index and builder. Only
 * onClicked, onBoomDidShow and onBoomDidHide ever reach the listener, unlike the library.
 */
public class BoomMenuButton extends Button {

    private final List<HamButton.Builder> buttons = new ArrayList<>();
    private int normalColor, highlightedColor;
    private OnBoomListener listener;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> boom());
    }

    public void setNormalColor(int color) {
        normalColor = color;
        setBackgroundColor(color);
    }

    /**
     * The highlighted color is only stored; this stub never draws with it.
     */
    public void setHighlightedColor(int color) {
        highlightedColor = color;
    }

    public void addBuilder(HamButton.Builder builder) {
        buttons.add(builder);
    }

    public void setOnBoomListener(OnBoomListener listener) {
        this.listener = listener;
    }

    private void boom() {
        Context context = getContext();
        Dialog menu = new Dialog(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(normalColor);
        for (int i = 0; i < buttons.size(); i++) {
            HamButton.Builder b = buttons.get(i);
            LinearLayout row = new LinearLayout(context);
            row.setBackgroundColor(b.color);
            row.setPadding(b.imagePadding.left, b.imagePadding.top, b.imagePadding.right, b.imagePadding.bottom);
            ImageView image = new ImageView(context);
            image.setImageResource(b.imageRes);
            row.addView(image);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = text(b.text, b.textColor, b.textGravity);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.textSize);
            texts.addView(title);
            texts.addView(text(b.subText, b.subTextColor, b.subTextGravity));
            row.addView(texts);
            final int index = i;
            row.setOnClickListener(v -> {
                menu.dismiss();
                if (listener != null)
                    listener.onClicked(index, b);
            });
            list.addView(row);
        }
        menu.setContentView(list);
        menu.setOnDismissListener(d -> {
            if (listener != null)
                listener.onBoomDidHide();
        });
        menu.show();
        if (listener != null)
            listener.onBoomDidShow();
    }

    private TextView text(String value, int color, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        view.setGravity(gravity);
        return view;
    }
}
