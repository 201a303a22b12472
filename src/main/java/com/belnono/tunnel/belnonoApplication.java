/*
 * Puts the application context and the default SharedPreferences in static fields during onCreate,
 * so other classes can reach them without a Context.
 */
package com.belnono.tunnel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class belnonoApplication extends Application {
    /**
     * Null until the application's onCreate has run.
     */
    public static SharedPreferences preferences;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }
}
