/*
 * Writes one string preference and applies it, so the disk write happens in the background.
 */
package ui;

import android.content.SharedPreferences;

public class PrefsHelper {
    public static void putString(String key, SharedPreferences.Editor editor, String value) {
        editor.putString(key, value).apply();
    }
}
