// Stand-in for the blur-view library's blur algorithm (see d_2): it blurs nothing.
package d.a.a;

import android.content.Context;

public class g_2 {

    public g_2(Context context) {
    }
}
