package helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ConfigFileLoader {
    /** Copies an asset to the file; null when the asset can't be read. */
    public static File extract(Context context, String asset, File out) {
        try (InputStream in = context.getAssets().open(asset); FileOutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
