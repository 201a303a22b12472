package r7;

import logging.TunnelLog;

/** The notifier under its other version's name: reports through logging.TunnelLog. */
public class UiNotifier {
    public static void showStatus(int state) {
        TunnelLog.updateState(state);
    }

    public static void hideStatus(int state) {
        TunnelLog.updateNotification(state);
    }

    public static void hideMessage(String message) {
        TunnelLog.log(message);
    }
}
