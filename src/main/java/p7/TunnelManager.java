package p7;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One per application context: owns the runner of the native tunnel process. */
public class TunnelManager {
    public static final Map<Context, TunnelManager> instances = new HashMap<>();
    public final Context context;
    public NativeRunner runner;

    public TunnelManager(Context context) {
        this.context = context;
    }

    public void destroy() {
        if (runner != null) runner.terminate();
        runner = null;
        synchronized (instances) {
            instances.remove(context);
        }
    }
}
