// Stand-in for the boom-menu library's ham button (see BoomMenuButton): only its builder.
package com.nightonke.boommenu.BoomButtons;

import android.graphics.Rect;
import android.view.Gravity;

public class HamButton {

    /**
     * Each setter here only records its argument in a public field; nothing in this stub builds or
     * draws a button, unlike the library's builder.
     */
    public static class Builder extends BoomButtonBuilder {
        public int imageRes, color, textColor, subTextColor, textSize;
        public int textGravity = Gravity.START, subTextGravity = Gravity.START;
        public String text, subText;
        public Rect imagePadding = new Rect();

        public Builder normalImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder normalColor(int color) {
            this.color = color;
            return this;
        }

        public Builder normalText(String text) {
            this.text = text;
            return this;
        }

        public Builder normalTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder subNormalTextColor(int color) {
            subTextColor = color;
            return this;
        }

        public Builder textSize(int size) {
            textSize = size;
            return this;
        }

        public Builder imagePadding(Rect padding) {
            imagePadding = padding;
            return this;
        }

        public Builder textGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        public Builder subTextGravity(int gravity) {
            subTextGravity = gravity;
            return this;
        }

        public Builder subNormalText(String subText) {
            this.subText = subText;
            return this;
        }
    }
}
