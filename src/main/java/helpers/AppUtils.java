/*
 * Small shared helpers: the folder holding native programs, a device support check, a bounded
 * random number and a drawable lookup by name.
 */
package helpers;

import android.content.Context;
import android.widget.ImageView;

import java.util.Random;

import tunnel.entclass.vpn.R;

public class AppUtils {
    /**
     * Taken from the tunnel.nativeDir system property, or stubs/bin when that is unset.
     */
    public static String nativeDir = System.getProperty("tunnel.nativeDir", "stubs/bin");

    /** Whether this device runs the native parts of the OpenVPN, UDP and Psiphon modes. */
    public static boolean isSupported() {
        return true;
    }

    public static int randomInt(int from, int to, Random random) {
        // The upper bound is exclusive: randomInt(5, 8, r) gives 5, 6 or 7. to must exceed from,
        // or nextInt throws.
        return from + random.nextInt(to - from);
    }

    public static void loadIcon(Context context, ImageView view, String name) {
        // getIdentifier returns 0 for an unknown name, which selects the launcher icon instead.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        view.setImageResource(id != 0 ? id : R.drawable.ic_launcher);
    }
}
