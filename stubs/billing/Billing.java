// Stand-in for the store's billing service, which is not rebuilt here: every purchase answers
// unpaid, unless a test's own call to answerNextPurchase says what the next one answers.
package billing;

import android.app.Activity;

public class Billing {

    public interface PurchaseListener {
        void onPurchased(String data, String signature);

        void onUnpaid();
    }

    private static String nextData, nextSignature;

    public static void answerNextPurchase(String data, String signature) {
        nextData = data;
        nextSignature = signature;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        String data = nextData, signature = nextSignature;
        nextData = nextSignature = null;
        if (data == null)
            listener.onUnpaid();
        else
            listener.onPurchased(data, signature);
    }
}
