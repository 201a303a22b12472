package com.belnono.tunnel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.belnono.tunnel.activities.MainActivity;
import com.belnono.tunnel.belnonoApplication;

import helpers.TrafficMonitor;

import j7.BaseVpnService;
import j7.ConnectionLevel;
import j7.StatsSnapshot;
import j7.TunnelState;

import java.io.File;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import logging.TunnelLog;

import n5.StringDecoder;

import p7.NativeRunner;
import p7.TunnelManager;

import tunnel.entclass.vpn.R;

/**
 * A VPN service that starts the native tunnel process through the TunnelManager and keeps a
 * foreground notification showing the connection state.
 */
public class VPNService extends BaseVpnService {
    public static final String NOTIFICATION_CHANNEL_ID = StringDecoder.decode("");
    public static final String ACTION_START = StringDecoder.decode("");
    public static final String ACTION_STOP = StringDecoder.decode("");
    public static final String EXTRA_VPN_MODE = StringDecoder.decode("");

    public boolean vpnMode = false; // Flag to indicate if the native process should be started

    public Notification.Builder notificationBuilder; // Notification builder for the foreground service
    public NotificationManager notificationManager; // Notification manager for handling notifications

    public static boolean connected = false; // Flag indicating if the VPN is connected
    public static boolean running = false; // Flag indicating if the VPN service is running

    public TunnelManager tunnelManager; // Manager for handling tunneling logic
    public TrafficMonitor.Stats trafficStats; // Counts the tunnel's traffic

    // Listener for handling state updates
    public TunnelState.StatsListener statsListener = new TunnelState.StatsListener() {
        @Override
        public void onStatsUpdate(long downloaded, long uploaded, long downloadSpeed, long uploadSpeed) {
            if (notificationBuilder != null && TunnelState.currentLevel != ConnectionLevel.LEVEL_AUTH_FAILED && TunnelState.currentLevel != ConnectionLevel.LEVEL_NOPROCESS && connected) {
                trafficStats.add(0, downloadSpeed);
                trafficStats.add(uploadSpeed, 0);
            }
        }
    };

    @Override
    public void reportStats() {
        synchronized (TunnelState.class) {
            StatsSnapshot.StatsHolder stats = TunnelState.statsHolder.read(null);
            statsListener.onStatsUpdate(stats.current.downloaded, stats.current.uploaded, Math.max(0, stats.current.downloaded - stats.previous.downloaded), Math.max(0, stats.current.uploaded - stats.previous.uploaded));
            TunnelState.statsListeners.add(statsListener);
        }
    }

    /**
     * Stops the tunnel by stopping the tunnel manager and clearing notifications.
     */
    @Override
    public void stopTunnel() {
        running = false; // Update the running flag to false

        if (tunnelManager != null) { // If there's a tunnel manager
            tunnelManager.destroy(); // Destroy the tunnel manager
            tunnelManager = null;

            TunnelLog.log(StringDecoder.decode(""));
        }

        TunnelLog.updateState(R.string.disconnected);
        TunnelLog.updateNotification(R.string.disconnected);

        notificationManager.cancelAll(); // Cancel all notifications
        notificationBuilder = null; // Clear the notification builder

        synchronized (TunnelState.class) {
            TunnelState.statsListeners.remove(statsListener);
        }
    }

    /**
     * Displays a status notification with the provided VPN service level.
     *
     * @param serviceLevel The level of the VPN service.
     * @param intent       Not used.
     */
    @Override
    public void showNotification(ConnectionLevel serviceLevel, Intent intent) {
        if (notificationBuilder != null) { // If the notification builder is already initialized
            notificationBuilder.setContentText(getStatusText(serviceLevel)); // Update the notification text
            notificationManager.notify(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build()); // Notify the notification manager
        } else { // If the notification builder is not initialized
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher) // Set the small icon
                    .setContentTitle(getString(R.string.app_name) + StringDecoder.decode("") + belnonoApplication.preferences.getString(StringDecoder.decode(""), "")) // Set the title
                    .setContentText(getStatusText(serviceLevel)) // Set the content text
                    .setOnlyAlertOnce(true) // Only alert once
                    .setOngoing(true) // Make the notification ongoing
                    .setLocalOnly(true) // Make the notification local-only
                    .setCategory(StringDecoder.decode("")) // Set the category
                    .setUsesChronometer(true); // Use chronometer to show elapsed time

            Intent launcherIntent = new Intent(this, MainActivity.class); // Intent to launch MainActivity
            launcherIntent.addCategory(StringDecoder.decode("")); // Add category for launcher intent
            launcherIntent.setAction(StringDecoder.decode("")); // Set action for the intent
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // Set flags for the intent
            PendingIntent launcherPendingIntent = PendingIntent.getActivity(this, 0, launcherIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT); // Create pending intent for launcher intent
            notificationBuilder.setContentIntent(launcherPendingIntent); // Set content intent for the notification

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // If Android version is Oreo or higher
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getClass().getName(), NotificationManager.IMPORTANCE_LOW); // Create notification channel
                notificationManager.createNotificationChannel(notificationChannel); // Create the notification channel
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID); // Set channel ID for the notification
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // If Android version is Upside Down Cake or higher
                startForeground(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED); // Start foreground service
            } else {
                startForeground(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build()); // Start foreground service
            }
        }
    }

    /**
     * Handles service commands, including starting and stopping the VPN service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) // If the intent is null
            return START_STICKY; // Keep the service sticky

        String action = intent.getAction(); // Get the action from the intent

        if (action.equals(ACTION_START)) { // If the action is to start the VPN service
            vpnMode = intent.getBooleanExtra(EXTRA_VPN_MODE, false);

            TunnelLog.updateState(R.string.connecting);
            TunnelLog.updateNotification(R.string.connecting);

            TunnelLog.log(StringDecoder.decode(""));
            TunnelLog.log(StringDecoder.decode(""));

            if (vpnMode) {
                TunnelLog.log(StringDecoder.decode(""));

                Vector<String> commands = new Vector<>();
                String nativeDir = getApplicationInfo().nativeLibraryDir;
                File binary = new File(nativeDir, StringDecoder.decode(""));

                commands.add(binary.getPath());
                commands.add(StringDecoder.decode(""));
                commands.add(StringDecoder.decode(""));
                commands.add(StringDecoder.decode(""));
                commands.add(StringDecoder.decode(""));

                // One TunnelManager per application context
                Context baseContext = getBaseContext();
                TunnelManager manager;
                synchronized (TunnelManager.class) {
                    if (baseContext == null) {
                        manager = null;
                    } else {
                        Map<Context, TunnelManager> instances = TunnelManager.instances;
                        synchronized (instances) {
                            Context applicationContext = baseContext.getApplicationContext();
                            if (!instances.containsKey(applicationContext)) {
                                manager = new TunnelManager(applicationContext);
                                instances.put(applicationContext, manager);
                            } else {
                                manager = instances.get(applicationContext);
                            }
                        }
                    }
                }
                tunnelManager = manager;

                if (manager != null) {
                    String[] args = commands.toArray(new String[commands.size()]);
                    // Start the runner thread and wait until it releases the semaphore
                    Semaphore semaphore = new Semaphore(1);
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    (manager.runner = new NativeRunner(manager, args, semaphore)).start();
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return super.onStartCommand(intent, flags, startId);
        } else if (action.equals(ACTION_STOP)) { // If the action is to stop the VPN service
            stopTunnel(); // Stop the tunnel
            super.onDestroy();
        }

        return START_STICKY; // Keep the service sticky
    }

    /**
     * Update shown state depending on the ConnectionLevel
     */
    public final String getStatusText(ConnectionLevel serviceLevel) {
        int status = R.string.connecting;
        switch (serviceLevel) {
            case LEVEL_CONNECTING_SERVER_REPLIED:
                TunnelLog.log(StringDecoder.decode(""));
                connected = false;
                running = true;
                break;
            case LEVEL_CONNECTED:
                connected = true;
                running = true;

                TunnelLog.updateState(R.string.connected);
                TunnelLog.log(StringDecoder.decode(""));
                TunnelLog.log(StringDecoder.decode(""));

                status = R.string.connected;
                break;
            case LEVEL_NOTCONNECTED:
                status = R.string.disconnected;
                connected = false;
                running = false;
                break;
            default:
                connected = false;
                running = true;
        }

        return getString(status);
    }

    /**
     * getting objects on service creation
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Get the notification manager
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_CHANNEL_ID);

        // Get the counter for the traffic
        trafficStats = TrafficMonitor.getInstance().getStats();
    }
}
