// Stand-in for the BlurView library, which no registry here serves. Blurring is rendering: this
// view keeps the settings it is given and shows its children unblurred.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    private ViewGroup root;
    private Drawable frameClearDrawable;
    private RenderScriptBlur algorithm;
    private float radius;
    private boolean fixedTransformationMatrix;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWith(ViewGroup root) {
        this.root = root;
    }

    public void setFrameClearDrawable(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
    }

    public void setBlurAlgorithm(RenderScriptBlur algorithm) {
        this.algorithm = algorithm;
    }

    public void setBlurRadius(float radius) {
        this.radius = radius;
    }

    public void setHasFixedTransformationMatrix(boolean fixedTransformationMatrix) {
        this.fixedTransformationMatrix = fixedTransformationMatrix;
    }
}
