/*
 * Runnable that, when run, prepares the config file for the given activity through MainActivity's
 * static helper, on whatever thread runs it.
 */
package ui;

import com.belnono.tunnel.activities.MainActivity;

public class PreConnectTask implements Runnable {
    public final MainActivity activity;

    public PreConnectTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.prepareConfigFile(activity);
    }
}
