package ui;

import android.app.Activity;

public class AdCallback {
    public final Activity activity;

    public AdCallback(Activity activity) {
        this.activity = activity;
    }

    public void onAdLoaded(Object ad) {
    }

    public void onAdFailedToLoad(String error) {
    }
}
