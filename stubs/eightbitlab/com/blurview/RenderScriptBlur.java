// Stand-in for the BlurView library's blur algorithm (see BlurView): it blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    /**
     * The context is ignored here; the library builds a RenderScript from it.
     */
    public RenderScriptBlur(Context context) {
    }
}
