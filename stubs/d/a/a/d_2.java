// Stand-in for a blur-view library that no registry serves. Blurring is rendering: this view
// keeps the settings it is given and shows its children unblurred.
package d.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class d_2 extends FrameLayout {

    private ViewGroup root;
    private Drawable frameClearDrawable;
    private g_2 algorithm;
    private float radius;
    private boolean enabled;

    public d_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void g(ViewGroup root) {
        this.root = root;
    }

    public void e(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
    }

    public void c(g_2 algorithm) {
        this.algorithm = algorithm;
    }

    public void d(float radius) {
        this.radius = radius;
    }

    public void f(boolean enabled) {
        this.enabled = enabled;
    }
}
