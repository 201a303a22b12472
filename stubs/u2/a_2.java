/* Stand-in for the interstitial-ad service: there is never an ad here, so it answers "no ad". */
package u2;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    public static void b(Context context, String adUnitId, k2.e_2 request, ui.AdCallback callback) {
        callback.onAdFailedToLoad("no ad");
    }

    /** Shows the loaded ad; none ever loads here. */
    public void show(Activity activity) {
    }
}
