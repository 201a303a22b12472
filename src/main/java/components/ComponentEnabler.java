/*
 * Enables or disables an app component without killing the app, ignoring an
 * IllegalArgumentException from the package manager.
 */
package components;

import android.content.ComponentName;
import android.content.pm.PackageManager;

public class ComponentEnabler {
    public static void setComponentState(PackageManager pm, ComponentName component, int state) {
        try {
            pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
        } catch (IllegalArgumentException ignored) { // the component isn't in this build
        }
    }
}
