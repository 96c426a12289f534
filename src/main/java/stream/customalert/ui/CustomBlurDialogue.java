/*
 * A blur-backed panel: on construction it gives itself a transparent rounded background and clips
 * to that outline on Lollipop and later. A caller then invokes blurView with a window root so the
 * root's content container is rendered blurred behind this view through RenderScript. Every blur
 * setting is kept in the inherited BlurView state.
 */
package stream.customalert.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

public class CustomBlurDialogue extends BlurView {

    public CustomBlurDialogue(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyDefaultCorners(context);
    }

    private void init() {}

    private void applyDefaultCorners(Context context) {
        // The radius is whatever this call returns for 15.
        int cornerRadius = j.a.a.q.a(context, 15);
        setRoundedCorners(cornerRadius);
    }

    private void setRoundedCorners(int radius) {
        // Outline clipping only exists from Lollipop, so older devices keep square corners.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setBackground(new RoundedCornerDrawable(radius));
            // BACKGROUND derives the outline from the rounded drawable; clipping to it stops
            // blurred pixels drawing past the corners.
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            setClipToOutline(true);
        }
    }

    // Blurs the content view of the given target behind this view.
    public void blurView(View blurTarget, float blurRadius) {
        // blurTarget is expected to contain the android.R.id.content frame, normally a window's
        // decor view.
        ViewGroup targetView = blurTarget.findViewById(android.R.id.content);
        Drawable windowBackground = blurTarget.getBackground();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setupWith(targetView);
            // Clearing each frame with the window background keeps transparent parts of the
            // content from blurring into empty pixels.
            setFrameClearDrawable(windowBackground);
            setBlurAlgorithm(new RenderScriptBlur(getContext()));
            setBlurRadius(blurRadius);
            // The view's position is then not recomputed every frame, which suits a dialog that
            // does not move or scale.
            setHasFixedTransformationMatrix(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
