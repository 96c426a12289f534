/*
 * Supplies a fully transparent drawable with a chosen corner radius, serving as an outline shape
 * for clipping rather than a visible fill.
 */
package stream.customalert.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class RoundedCornerDrawable extends GradientDrawable {

    public RoundedCornerDrawable(int radius) {
        super(Orientation.BOTTOM_TOP, new int[] {Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT});
        setCornerRadius(radius);
    }
}
