package hotspot;

import android.content.Context;
import android.content.ServiceConnection;

public class TetheringController {
    public final Context context;
    public ServiceConnection connection;
    public final Server server = new Server();

    public TetheringController(Context context) {
        this.context = context;
    }

    public static class Server {
        public void start() {
        }

        public void stop() {
        }
    }
}
