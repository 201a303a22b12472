/*
 * Wraps one private preferences file named settings: each setter writes a single key and applies
 * it at once, and each getter reads it back with a fallback when the key is absent. The store is
 * built from the application's static context, so that context must be set before the first
 * instance is made.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnono.tunnel.belnonoApplication;

/** The tunnel's settings, read by the injector and the login screen. */
public class SettingsStore {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public SettingsStore() {
        prefs = belnonoApplication.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setHost(String v) { editor.putString("host", v).apply(); }
    public void setPort(String v) { editor.putString("port", v).apply(); }
    public void setDirect(boolean v) { editor.putBoolean("direct", v).apply(); }
    public void setSecure(boolean v) { editor.putBoolean("secure", v).apply(); }
    public void setPayload(String v) { editor.putString("payload", v).apply(); }
    public void setSni(String v) { editor.putString("sni", v).apply(); }
    public String getHost() { return prefs.getString("host", ""); }
    /**
     * The port is kept as text; an absent key gives 22, and a non-numeric value makes parseInt
     * throw NumberFormatException.
     */
    public int getPort() { return Integer.parseInt(prefs.getString("port", "22")); }
    public boolean isDirect() { return prefs.getBoolean("direct", true); }
    public boolean isSecure() { return prefs.getBoolean("secure", false); }
    public String getPayload() { return prefs.getString("payload", ""); }
    public String getSni() { return prefs.getString("sni", ""); }
    /**
     * No setter in this class writes username, password or alt_config, so until some other writer
     * sets them these getters give empty strings and false.
     */
    public String getUsername() { return prefs.getString("username", ""); }
    public String getPassword() { return prefs.getString("password", ""); }
    public boolean usesAltConfig() { return prefs.getBoolean("alt_config", false); }
}
