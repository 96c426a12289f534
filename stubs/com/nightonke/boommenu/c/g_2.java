// Stand-in for the boom-menu library's ham button (see BoomMenuButton): b_2 is its builder.
package com.nightonke.boommenu.c;

import android.graphics.Rect;
import android.view.Gravity;

public class g_2 {

    public static class b_2 extends a {
        public int imageRes, color, textColor, subTextColor, textSize;
        public int textGravity = Gravity.START, subTextGravity = Gravity.START;
        public String text, subText;
        public Rect imagePadding = new Rect();

        public b_2 g(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public b_2 f(int color) {
            this.color = color;
            return this;
        }

        public b_2 k(String text) {
            this.text = text;
            return this;
        }

        public b_2 l(int color) {
            textColor = color;
            return this;
        }

        public b_2 s(int color) {
            subTextColor = color;
            return this;
        }

        public b_2 o(int size) {
            textSize = size;
            return this;
        }

        public b_2 c(Rect padding) {
            imagePadding = padding;
            return this;
        }

        public b_2 m(int gravity) {
            textGravity = gravity;
            return this;
        }

        public b_2 t(int gravity) {
            subTextGravity = gravity;
            return this;
        }

        public b_2 r(String subText) {
            this.subText = subText;
            return this;
        }
    }
}
