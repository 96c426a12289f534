// Stand-in for a toast library that no registry serves: error, info and success toasts, made by
// Android's own Toast.
package e.a.a;

import android.content.Context;
import android.widget.Toast;

public class e_2 {

    public static Toast b(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast d(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast f(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
