package config;

import android.content.Context;
import android.content.SharedPreferences;

import helpers.Constants;

import java.io.InputStream;
import java.util.Scanner;

/** Keeps the server configs by name; the defaults come from the app's assets. */
public class ConfigStore {
    private final Context context;
    private final SharedPreferences store;

    public ConfigStore(Context context) {
        this.context = context;
        this.store = context.getSharedPreferences("configs", Context.MODE_PRIVATE);
    }

    public String getConfig() {
        return store.getString(Constants.defaultConfig, null);
    }

    public String getAltConfig() {
        return store.getString(Constants.defaultAltConfig, null);
    }

    public void save(String name, String data) {
        store.edit().putString(name, data).commit();
    }

    /** Copies the named asset into the store; a config that isn't shipped is left out. */
    public void loadDefault(String asset) throws java.io.IOException {
        try (InputStream in = context.getAssets().open(asset); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            save(asset, s.hasNext() ? s.next() : "");
        }
    }
}
