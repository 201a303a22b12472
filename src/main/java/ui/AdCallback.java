package ui;

import android.app.Activity;

/** What the ad service answers: an ad that loaded is shown; without one the screen goes on as it is. */
public class AdCallback {
    public final Activity activity;

    public AdCallback(Activity activity) {
        this.activity = activity;
    }

    public void onAdLoaded(u2.a_2 ad) {
        if (!activity.isFinishing()) ad.show(activity);
    }

    public void onAdFailedToLoad(String error) {
    }
}
